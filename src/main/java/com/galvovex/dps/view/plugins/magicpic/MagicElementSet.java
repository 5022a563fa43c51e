/*
 * Holds falling elements that all draw one shared bitmap. add creates count elements stamped with
 * startTime, each with x in 0 to 799, y of -15, vertical speed 6 to 11 and horizontal speed 0 to
 * -5. It appends them to the list that the factory thread reads and prunes.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Random;

public class MagicElementSet {
	ArrayList<MagicElement> magicElements;
	private Bitmap bp;

	public MagicElementSet(Bitmap bp) {
		magicElements=new ArrayList<MagicElement>();
		this.bp = bp;
	}
	
	public void add(int count, double startTime,Resources res) {
		for (int i = 0; i < count; i++) {
			Random ran=new Random();
			int coordX = (int) (0 + 800 * Math.random());
			int coordY = -15;
			int velocityY = ran.nextInt(6)+6; 
			int velocityX = -ran.nextInt(6);
			MagicElement mE = new MagicElement(bp,coordX, coordY,  velocityY,velocityX, startTime);
			magicElements.add(mE);
		}
	}
}
