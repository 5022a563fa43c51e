/*
 * Page start position in a book, held as paragraph, element and character indexes together with a
 * page number and title. It converts to and from JSON for storage.
 */
package org.zenvovel.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageMark implements Serializable{
		public int pIndex;
		public int eIndex;
		public int cIndex;
		public int pageNo=1;
		public String title = "";
		public MyPageMark(int paragraphIndex, int elementIndex, int charIndex) {
			this.pIndex = paragraphIndex;
			this.eIndex = elementIndex;
			this.cIndex = charIndex;
		}
		
		/**
		 * A missing or mistyped key stops reading at that key; fields after it keep their
		 * defaults, such as page 1 and an empty title.
		 */
		public MyPageMark(JSONObject mark) {
			try {
				this.pIndex = mark.getInt("pIndex");
				this.eIndex = mark.getInt("eIndex");
				this.cIndex = mark.getInt("cIndex");
				this.pageNo = mark.getInt("pageNo");
				this.title = mark.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		public boolean after(MyPageMark pagemark2) {
			// True when pagemark2 is at or after this mark, comparing paragraph, then element,
			// then character; equal marks count. Example: this (5,0,0) and pagemark2 (5,2,0) give
			// true.
			if ((pagemark2.pIndex != pIndex) ? pagemark2.pIndex>pIndex : (pagemark2.eIndex != eIndex ?pagemark2.eIndex>eIndex : pagemark2.cIndex==cIndex ? true : pagemark2.cIndex>cIndex)) {
				return true;
			}
			return false;
		}
		
		public JSONObject parseJSONObject() {
			JSONObject js = new JSONObject();
			try {
				js.put("eIndex", eIndex);
				js.put("cIndex", cIndex);
				js.put("pIndex", pIndex);
				js.put("pageNo", pageNo);
				js.put("title", title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return js;
			
		}
}
