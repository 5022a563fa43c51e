/*
 * Supplies page animations that slide horizontally: an entering page moves in from one full width
 * of its own to the right, a leaving page moves out to the right, and other types use
 * PagesController's animations.
 */
package com.syteria.reader.ui.general;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;

public class StackedPagesController extends PagesController
{

	public StackedPagesController(ManagedContextBase context)
	{
		super(context);
	}

	@Override
	protected Animation newPageAnimation(AnimationType type,
			Controller controller)
	{
		Animation animation;

		switch (type)
		{
		case IN:
		{
			// X runs from 1 to 0 of the view's own width while Y stays 0; no duration is set here.
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					1, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF,
					0);

			break;
		}
		case OUT:
		{
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF,
					1, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF,
					0);

			break;
		}
		default:
		{
			animation = super.newPageAnimation(type, controller);
			break;
		}
		}
		return animation;
	}

}
