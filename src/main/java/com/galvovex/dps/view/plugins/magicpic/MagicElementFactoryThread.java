/*
 * Background loop that spawns and moves falling elements for a MagicPictureView. Every 80 ms it
 * adds one element to the view's shared set when the counter is a multiple of 4. It then
 * recomputes each element's position from its start point, velocity and age, drops elements below
 * DIE_OUT_LINE and advances the counter. It runs until flag becomes false.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.content.res.Resources;

import java.util.ArrayList;

public class MagicElementFactoryThread extends Thread{ 
	boolean flag;
	int sleepSpan=80;//休眠时间
	MagicPictureView magicPictureView;
	double time=0;//时间计数器，通过它的增长来控制生成下落物的速度
	double span=1; 
	Resources res;

	public MagicElementFactoryThread(MagicPictureView magicPictureView,Resources res) {
		this.magicPictureView = magicPictureView;
		flag=true;
		this.res = res;
	}

	public void run() {
		while (flag) {
			if (time % 4 == 0) { //每4个时间段添加一个下落物
				magicPictureView.magicElementSet.add(1, time,res);
			}
			ArrayList<MagicElement> tempSet = magicPictureView.magicElementSet.magicElements;
			for (int i = 0; i < tempSet.size(); i++) {
				MagicElement petal = tempSet.get(i);
				// Age is halved. An element born at time 8 has span 3 at time 14, so with
				// velocityY 10 it sits 30 px below startY.
				double timeSpan = (time - petal.startTime) / 2;
				int tempX = (int) (petal.startX + petal.velocityX * timeSpan);
				int tempY = (int) (petal.startY + petal.velocityY * timeSpan);//求花瓣的瞬时X，Y坐标
				if (tempY > MagicPictureView.DIE_OUT_LINE) { //删除出界对象
					tempSet.remove(i);
					i--;
				}
				petal.x = tempX;
				petal.y = tempY; //重新设置花瓣的X、Y坐标
			}
			time += span;
			try {
				Thread.sleep(sleepSpan);  //休眠
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
