/*
 * Inflater bound to the plugin's Application context, so bare view tags resolve against
 * android.widget. and android.webkit. before the base class's own fallback.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

final class PluginLayoutInflater extends LayoutInflater {

	private final String[] classPrefixes;

	PluginLayoutInflater(LayoutInflater original, Context newContext) {
		super(original, newContext);
		classPrefixes = new String[] {"android.widget.", "android.webkit."};
	}

	@Override
	public final LayoutInflater cloneInContext(Context context) {
		// Returns itself, so a clone for another context keeps the plugin context.
		return this;
	}

	@Override
	protected final View onCreateView(String name, AttributeSet attrs)
			throws ClassNotFoundException {
		View view = null;
		String[] prefixes = classPrefixes;
		int count = prefixes.length;
		for(int i = 0; i < count; i++) {
			String prefix = prefixes[i];
			try {
				// A miss throws ClassNotFoundException and the next prefix is tried; e.g. WebView
				// fails under android.widget. and resolves as android.webkit.WebView.
				view = createView(name, prefix, attrs);
				if(view != null) {
					return view;
				}
			} catch(ClassNotFoundException ex) {}
		}
		view = super.onCreateView(name, attrs);
		return view;
	}
}
