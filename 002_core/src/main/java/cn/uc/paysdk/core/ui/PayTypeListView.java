/*
 * Lists the available payment types as tappable rows under a title, each row labelled by its
 * channel. The constructor stores the type codes. initList then turns each code into a label
 * through labelFor and hands the labels to PayTypeAdapter, so row positions match payTypes
 * indices. Tapping an operator SMS type hides the parent's child at index 2 and inserts an
 * SmsPayBodyView at index 3. Tapping an Alipay type calls PayCtrl.pay with the current PayContext
 * and finishes the hosting Activity.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.core.pay.PayCtrl.PayChannel;
import cn.uc.paysdk.core.ui.PayContext;
import cn.uc.paysdk.core.ui.display.DensityUtil;
import cn.uc.paysdk.core.ui.display.ImageLoader;
import cn.uc.paysdk.lib.ui.style.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PayTypeListView extends FrameLayout implements Lifecycle{
    private static final int TEXT_COLOR = 0xFF666666;

	private static final int LIST_TOP_MARGIN = DensityUtil.scale(50);
	private static final int ITEM_HEIGHT = DensityUtil.scale(88);
	private static final int SIDE_MARGIN = DensityUtil.scale(30);
	/**
	 * Three slots of scale(100), each matching one ITEM_HEIGHT of 88 plus the 12 divider; any
	 * further rows scroll inside the list.
	 */
	private static final int LIST_HEIGHT = DensityUtil.scale(100) * 3;

	private ListView list;
	private PayTypeAdapter adapter;

	private ViewGroup parent = null;

    //根据支付类型生成列表
    private String[] payTypes = null;

	/**
	 * Row labels in the same order as payTypes; the adapter reads only this list.
	 */
	private ArrayList<String> labels = new ArrayList<String>();

	/**
	 * Codes for which fromCode gives null, and the three operator channels, get the SMS label. The
	 * three Alipay channels get the Alipay label. Any other channel keeps "" and shows a blank
	 * row.
	 */
	private String labelFor(String payType){
		PayChannel channel = PayChannel.fromCode(payType);
		String label = "";

		if(channel == null){
			label = ResourceLoader.getString("PayTypeListView.paytypeSms");
		}else{
			switch(channel){
			case OPERATOR_CHINA_MOBILE:
			case OPERATOR_CHINA_UNICOM:
			case OPERATOR_CHINA_TELECOM:
				label = ResourceLoader.getString("PayTypeListView.paytypeSms");
				break;
			case ALIPAY_201:
			case ALIPAY_202:
			case ALIPAY_207:
				label = ResourceLoader.getString("PayTypeListView.paytypeAliPay");
				break;
            default: break;
			}
		}

		return label;
	}

	public PayTypeListView(Context context, ViewGroup parent, String[] payTypes){
		super(context);

        this.parent = parent;
        this.payTypes = payTypes;

        // The height comes from TopBottomFrame.NARROW_WIDTH; the centre gravity and side margins
        // apply only inside a FrameLayout parent.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,TopBottomFrame.NARROW_WIDTH,Gravity.CENTER);
        lp.leftMargin = SIDE_MARGIN;
        lp.rightMargin = lp.leftMargin;
        setLayoutParams(lp);

        addTitle(context);
		// The title is added first at the top-left, and the list's LIST_TOP_MARGIN offset keeps it
		// below the title in this FrameLayout.
		initList();
	}

	private void addTitle(Context context){
		TextView title = new TextView(context);
		title.setTextColor(TEXT_COLOR);
		title.setText(ResourceLoader.getString("PayTypeListView.title"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));

		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	private void initList(){
		list = new ListView(getContext());
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,LIST_HEIGHT, Gravity.TOP | Gravity.LEFT);
		llp.topMargin = LIST_TOP_MARGIN;
		addView(list, llp);

        // Cleared before refilling so that labels mirror payTypes one to one.
        labels.clear();

        // payTypes must be non-null here; an empty array gives an empty list.
        for (int i = 0; i < payTypes.length; ++i)
        {labels.add(i, labelFor(payTypes[i]));}

		adapter = new PayTypeAdapter();
		list.setAdapter(adapter);
		list.setFadingEdgeLength(0);
		// A transparent selector, cache hint and divider leave each row's own state drawable as
		// the only press feedback, and turn the divider into a plain gap between rows.
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setVerticalFadingEdgeEnabled(false);
		list.setVerticalScrollBarEnabled(false);
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		list.setDividerHeight(DensityUtil.scale(12));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// position indexes payTypes directly, which holds because labels were built from
				// it in order; trim lets codes with surrounding spaces still match.
				String type = payTypes[position].trim();

				if(type.equals(PayChannel.OPERATOR_CHINA_MOBILE.getCode())
                        || type.equals(PayChannel.OPERATOR_CHINA_UNICOM.getCode())
                        || type.equals(PayChannel.OPERATOR_CHINA_TELECOM.getCode())){

					// Uses the view's own parent field, because the listener's parent argument is
					// the ListView.
					if(PayTypeListView.this.parent != null){
						//启动短信支付界面
						PayTypeListView.this.parent.getChildAt(2).setVisibility(View.INVISIBLE);

						// The parent must have at least three children: index 2 is hidden and the
						// SMS form goes right after it at index 3.
						PayTypeListView.this.parent.addView(new SmsPayBodyView(getContext(), PayTypeListView.this.parent, type),
								                            3);
					}
	            }else if(type.equals(PayChannel.ALIPAY_201.getCode()) || type.equals(PayChannel.ALIPAY_202.getCode())
                    || type.equals(PayChannel.ALIPAY_207.getCode())){
					// Starts the Alipay flow and then closes the host Activity if the context is
					// one; codes that match neither branch are ignored.
					PayCtrl.pay(type, PayContext.current(), null);
					if(getContext() instanceof Activity){ ((Activity)getContext()).finish(); }
				}
			}
		});
	}
    @Override
	public void release(){ this.parent = null; }

	class PayTypeAdapter extends BaseAdapter{
		SimpleDateFormat dateFormat;

		@Override
		public int getCount(){
			return labels.size();
		}

		@Override
		public Object getItem(int position){
			return labels.get(position);
		}

		@Override
		public long getItemId(int position){
			// Every row reports id 0, because clicks are resolved by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			Context ctx = getContext();
			FrameLayout container = null;

			// A new row gets a pressed-state background, a TextView tagged "text" and a right
			// arrow; a recycled row is reused as it is and only gets new text.
			if (convertView == null){
				container = new FrameLayout(ctx);
				container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ITEM_HEIGHT));
				container.setBackgroundDrawable(DrawableFactory.createStateSelector(
					DrawableFactory.createRoundedStrokeDrawable(Color.WHITE, UiConfig.whiteCornerColor, 1, DensityUtil.scale(6)),
					DrawableFactory.createRoundedDrawableWithRadius(UiConfig.whiteColorPress, DensityUtil.scale(6))
				));

				TextView text = new TextView(ctx);
				// The tag lets recycled rows find this TextView again through findViewWithTag.
				text.setTag("text");
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.scale(30));

				LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tlp.leftMargin = SIDE_MARGIN;

				container.addView(text, tlp);
				text.setTextColor(TEXT_COLOR);

				ImageView more = new ImageView(ctx);
				LayoutParams mlp = new LayoutParams(DensityUtil.scale(16),DensityUtil.scale(28), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// The arrow is inset from the right by the same SIDE_MARGIN as the text on the
				// left.
				mlp.rightMargin = tlp.leftMargin;

				more.setImageDrawable(ImageLoader.loadDrawable(getContext(), "cn.uc.paysdk.right_arrow.png", 0.0f));
				container.addView(more, mlp);
			}else{
				container = (FrameLayout)convertView;
			}

			((TextView)container.findViewWithTag("text")).setText(labels.get(position));

			return container;
		}
	}

    /**
     * Nothing is started or stopped on show or hide, so resume and pause are empty.
     */
    @Override
    public void resume(){

    }

    @Override
    public void pause(){

    }
}
