/*
 * Wraps RemoteViews so plugin code can build remote layouts with its own resource ids. Each
 * constructor casts the application context to PPPluginApplication, takes its load info and keeps
 * it for the object's lifetime. Each override maps at least one id argument through
 * PPGalbeRa.getIdentifier with that load info's resources, then hands the call to RemoteViews,
 * which records it as an action applied later where the layout is shown. Overrides that take a raw
 * Intent first pass it to ProxyIntentResolver.resolveProxyComponent, so the recorded intent is the
 * resolved one.
 */
package com.pp.galbera.proxy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.RemoteViews;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * 将插件中的 viewId 等资源 id 转换为宿主中对应的 id 后再交给 RemoteViews，
 * 并在设置 Intent 的方法中先对 Intent 做代理处理。
 * **/
public final class PPPluginRemoteViews extends RemoteViews{
    
    /**
     * Set by every constructor and never reassigned. Its resources are used for every id
     * translation below, and the whole object is passed to the intent resolver.
     */
    private PPPluginLoadInfo mLoadInfo;

    /**
     * The application context must be a PPPluginApplication, otherwise the cast below throws
     * ClassCastException after the superclass is already built.
     */
    public PPPluginRemoteViews (Context context, int layoutId) {
        // Java requires the super call first, so mLoadInfo is not yet set here. That is why the
        // layout id is translated with context.getResources() rather than the load info's
        // resources. The translated id must be valid in the package named by
        // context.getPackageName(), because RemoteViews inflates the layout from that package.
        super(context.getPackageName(), PPGalbeRa.getIdentifier(context.getResources(), layoutId));
        PPPluginApplication application = (PPPluginApplication) context.getApplicationContext();
        mLoadInfo = application.getLoadInfo();
    }
    
    /**
     * The landscape and portrait views are used as they are. Any ids they hold were translated, or
     * not, when those objects were filled in.
     */
    public PPPluginRemoteViews(Context context, RemoteViews landscape, RemoteViews portrait) {
        super(landscape, portrait);
        PPPluginApplication application = (PPPluginApplication) context.getApplicationContext();
        mLoadInfo = application.getLoadInfo();
    }
    
    /**
     * Ids read back from the parcel are taken as stored, with no translation. Only actions added
     * after construction go through the overrides below.
     */
    public PPPluginRemoteViews (Context context, Parcel parcel) {
        super(parcel);
        PPPluginApplication application = (PPPluginApplication) context.getApplicationContext();
        mLoadInfo = application.getLoadInfo();
    }

    /**
     * Every argument that names a view or resource is passed through PPGalbeRa.getIdentifier
     * with the plugin resources. Plain values such as colors, indexes, sizes, offsets and padding
     * go through unchanged. The overrides are final, so no subclass can reach the untranslated
     * RemoteViews call.
     */
    @Override
    public final void addView ( int viewId, RemoteViews nestedView ) {
        // Only the parent id is translated. The nested RemoteViews keeps the ids it already
        // recorded, which are translated only if it is itself a PPPluginRemoteViews.
        super.addView(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId), nestedView);
    }

    @Override
    public final void removeAllViews ( int viewId ) {
        super.removeAllViews(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId));
    }
    
    @Override
    public final void setBitmap ( int viewId, String methodName, Bitmap value ) {
        super.setBitmap(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setBoolean ( int viewId, String methodName, boolean value ) {
        super.setBoolean(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setBundle ( int viewId, String methodName, Bundle value ) {
        super.setBundle(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setByte ( int viewId, String methodName, byte value ) {
        super.setByte(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setChar ( int viewId, String methodName, char value ) {
        super.setChar(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setCharSequence ( int viewId, String methodName, CharSequence value ) {
        super.setCharSequence(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setChronometer ( int viewId, long base, String format, boolean started ) {
        super.setChronometer(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,base, format, started);
    }

    @Override
    public final void setContentDescription ( int viewId, CharSequence contentDescription ){
        super.setContentDescription(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,contentDescription);
    }

    @Override
    public final void setDisplayedChild ( int viewId, int childIndex ) {
        super.setDisplayedChild(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,childIndex);
    }

    @Override
    public final void setDouble ( int viewId, String methodName, double value ) {
        super.setDouble(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setEmptyView ( int viewId, int emptyViewId ) {
        // Both arguments name views, the collection and the view shown when it is empty, so each
        // is translated separately.
        super.setEmptyView(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,
                PPGalbeRa.getIdentifier(mLoadInfo.resources, emptyViewId));
    }

    @Override
    public final void setFloat ( int viewId, String methodName, float value ) {
        super.setFloat(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setImageViewBitmap ( int viewId, Bitmap bitmap ) {
        super.setImageViewBitmap(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,bitmap);
    }

    @Override
    public final void setImageViewResource ( int viewId, int srcId ) {
        // srcId is a drawable resource, not a view, but it is translated the same way. For
        // example, a plugin drawable id is mapped to the matching host id before the image action
        // is stored.
        super.setImageViewResource(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,
                PPGalbeRa.getIdentifier(mLoadInfo.resources, srcId));
    }

    @Override
    public final void setImageViewUri ( int viewId, Uri uri ) {
        super.setImageViewUri(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,uri);
    }

    @Override
    public final void setInt ( int viewId, String methodName, int value ) {
        super.setInt(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setIntent ( int viewId, String methodName, Intent value ) {
        // The Intent must be resolved before super is called, because RemoteViews stores the
        // action at this point. The return value is ignored here, and the same Intent object is
        // then handed on.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, value);
        super.setIntent(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setLabelFor ( int viewId, int labeledId ) {
        super.setLabelFor(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,
                PPGalbeRa.getIdentifier(mLoadInfo.resources, labeledId));
    }

    @Override
    public final void setLong ( int viewId, String methodName, long value ) {
        super.setLong(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setOnClickFillInIntent ( int viewId, Intent fillInIntent ) {
        // The fill-in intent is resolved before it is recorded. It is later merged into the
        // collection's PendingIntent template when an item is clicked.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, fillInIntent);
        super.setOnClickFillInIntent(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,fillInIntent);
    }

    @Override
    public final void setOnClickPendingIntent ( int viewId, PendingIntent pendingIntent ) {
        // The PendingIntent is passed through untouched, since its wrapped Intent cannot be
        // changed from here. Any proxy resolution has to happen before the PendingIntent is
        // created. Only the view id is translated.
        super.setOnClickPendingIntent(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,pendingIntent);
    }

    @Override
    public final void setPendingIntentTemplate ( int viewId, PendingIntent pendingIntentTemplate ) {
        // The same applies to the template: only the collection view id is mapped, and the
        // template itself is stored as given.
        super.setPendingIntentTemplate(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,pendingIntentTemplate);
    }

    @Override
    public final void setProgressBar ( int viewId, int max, int progress, boolean indeterminate ) {
        super.setProgressBar(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,max, progress,
                indeterminate);
    }

    @Override
    public final void setRelativeScrollPosition ( int viewId, int offset ){
        super.setRelativeScrollPosition(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,offset);
    }

    @Override
    public final void setRemoteAdapter ( int viewId, int collectionViewId, Intent intent ) {
        // The intent names the service that supplies the collection's items, so it is resolved
        // before the adapter action is recorded.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        super.setRemoteAdapter(viewId, PPGalbeRa.getIdentifier(mLoadInfo.resources, collectionViewId), intent);
    }

    @Override
    public final void setRemoteAdapter ( int viewId, Intent intent ) {
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        // The intent is resolved first, then the collection view id is translated.
        super.setRemoteAdapter(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,intent);
    }

    @Override
    public final void setScrollPosition ( int viewId, int position ) {
        super.setScrollPosition(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,position);
    }

    @Override
    public final void setShort ( int viewId, String methodName, short value ) {
        super.setShort(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setString ( int viewId, String methodName, String value ) {
        super.setString(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setTextColor ( int viewId, int color ) {
        super.setTextColor(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,color);
    }

    @Override
    public final void setTextViewCompoundDrawables(int viewId, int left, int top, int right, int bottom) {
        // All four sides are drawable resource ids, so each passes through getIdentifier along
        // with the view id. For example, a call with a plugin id on the left and other values on
        // the rest maps all five arguments before delegating.
        super.setTextViewCompoundDrawables(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,
                PPGalbeRa.getIdentifier(mLoadInfo.resources, left), PPGalbeRa.getIdentifier(mLoadInfo.resources, top),
                PPGalbeRa.getIdentifier(mLoadInfo.resources, right), PPGalbeRa.getIdentifier(mLoadInfo.resources, bottom));
    }
    
    @Override
    public final void setTextViewCompoundDrawablesRelative(int viewId, int start, int top, int end, int bottom) {
        // This is the same as the absolute version, but start and end follow layout direction
        // instead of left and right. Each of the four drawable ids is translated.
        super.setTextViewCompoundDrawablesRelative(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,
                PPGalbeRa.getIdentifier(mLoadInfo.resources, start), PPGalbeRa.getIdentifier(mLoadInfo.resources, top),
                PPGalbeRa.getIdentifier(mLoadInfo.resources, end), PPGalbeRa.getIdentifier(mLoadInfo.resources, bottom));
    }

    @Override
    public final void setTextViewText ( int viewId, CharSequence text ) {
        super.setTextViewText(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,text);
    }

    @Override
    public final void setTextViewTextSize ( int viewId, int units, float size ) {
        // units is a TypedValue unit constant and size is a plain number, so both go through
        // unchanged.
        super.setTextViewTextSize(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,units, size);
    }

    @Override
    public final void setUri ( int viewId, String methodName, Uri value ) {
        super.setUri(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,methodName, value);
    }

    @Override
    public final void setViewPadding ( int viewId, int left, int top, int right, int bottom ) {
        super.setViewPadding(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,left, top, right, bottom);
    }

    @Override
    public final void setViewVisibility ( int viewId, int visibility ) {
        // The visibility constant is passed as is. Only the target view id is mapped.
        super.setViewVisibility(PPGalbeRa.getIdentifier(mLoadInfo.resources, viewId) ,visibility);
    }
}
