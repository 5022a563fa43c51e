package com.galvovex.dps.view.plugins.graphicstatistic;

/**
 * 统计图的取值
 */
public class GraphicStatisticEnum {

	/** 动画速度 */
	public enum Speed {
		FAST(0), NORMAL(1), SLOW(2);

		private final int number;

		Speed(int number) {
			this.number = number;
		}

		public int getNumber() {
			return number;
		}
	}

	/** The plist's speed name (FAST, NORMAL, SLOW); any other value or none is NORMAL. */
	public static Speed getSpeed(String speed) {
		for (Speed s : Speed.values()) {
			if (s.name().equals(speed)) {
				return s;
			}
		}
		return Speed.NORMAL;
	}
}
