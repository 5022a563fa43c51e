package com.galvovex.dps.view.plugins.slideline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galvovex.cebx.internal.domain.plugin.slideline.SlideNode;
import com.galvovex.dps.founderreader.R;

import java.util.ArrayList;

/**
 * Control bar of the slide-line plug-in. The reader settings switch its random-play button.
 */
public class SlideLineControllView extends FrameLayout {
	/** Whether the bar shows the random-play button (reader setting). */
	public static boolean SHOW_RANDOM_BUTTON = false;

	private ArrayList<SlideNode> mNodes;
	private int mTrackWidth;
	private int mTrackY;
	private IPlayRandomListener mPlayRandomListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlideLineControllView(Context context) {
		super(context);
	}

	/**
	 * A bar of the given size at the bottom of the plug-in: a track line at trackY split into the
	 * nodes' shares of trackWidth, and the random-play button at its right end when the setting
	 * shows it.
	 */
	public SlideLineControllView(Context context, int trackWidth, int height, ArrayList<SlideNode> nodes, int trackY) {
		super(context);
		mNodes = nodes;
		mTrackWidth = trackWidth;
		mTrackY = trackY;
		setWillNotDraw(false);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM | Gravity.LEFT));
		if (SHOW_RANDOM_BUTTON) {
			ImageButton random = new ImageButton(context);
			random.setImageResource(R.drawable.audio_random);
			random.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayRandomListener != null) {
						mPlayRandomListener.playRandom();
					}
				}
			});
			addView(random, new FrameLayout.LayoutParams(height, height, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}
	}

	public void setOnPlayRandomListener(IPlayRandomListener listener) {
		mPlayRandomListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNodes == null) {
			return;
		}
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStrokeWidth(4);
		canvas.drawLine(0, mTrackY, mTrackWidth, mTrackY, mPaint);
		mPaint.setStrokeWidth(2);
		mPaint.setTextSize(mTrackY > 0 ? Math.min(24, mTrackY) : 24);
		float x = 0;
		for (SlideNode node : mNodes) {
			canvas.drawLine(x, mTrackY - 8, x, mTrackY + 8, mPaint);
			if (node.getNodeName() != null) {
				canvas.drawText(node.getNodeName(), x + 4, mTrackY + 8 + mPaint.getTextSize(), mPaint);
			}
			x += mTrackWidth * node.getNodeValue();
		}
		canvas.drawLine(mTrackWidth, mTrackY - 8, mTrackWidth, mTrackY + 8, mPaint);
	}
}
