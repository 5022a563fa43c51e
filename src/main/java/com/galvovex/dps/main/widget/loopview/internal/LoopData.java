package com.galvovex.dps.main.widget.loopview.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a loop banner, each with the link it opens.
 */
public class LoopData implements Serializable {

	public List<ItemData> items = new ArrayList<ItemData>();

	public class ItemData implements Serializable {
		public String id;
		public String imgUrl;
		public String link;
		public String type;
	}
}
