/*
 * Converts a NoteRecord to a flat JSON string and back again. Both methods use the same sixteen
 * snake_case keys, so a string written by noteRecordToJson can be read back by jsonToNoteRecord. A
 * null field is written as an empty string, and a missing key is read back as an empty string. A
 * null field therefore does not survive a round trip: it comes back as "".
 */
package org.oblefen.epub;

import com.galvovex.dps.utils.LogTag;

import org.oblefen.db.NoteRecord;
import org.json.JSONObject;

public class NoteRecordUtil {

	public static String EPUB_NOTE = "epubNote.txt";
	
	/**
	 * Returns "{}" for a null record. Otherwise every getter is written under its key, with null
	 * replaced by "", so a reader always finds each key present.
	 */
	public static String noteRecordToJson(NoteRecord noteRecord) {
		
		JSONObject jsonObject = new JSONObject();
		
		if(noteRecord != null) {
		
			try {
				if(noteRecord.getUserId() == null) { jsonObject.put("user_id", ""); }
				else{ jsonObject.put("user_id", noteRecord.getUserId());}
				
				if(noteRecord.getTextBookId() == null) { jsonObject.put("textbook_id", ""); }
				else{ jsonObject.put("textbook_id", noteRecord.getTextBookId());}
				
				if(noteRecord.getUri() == null) { jsonObject.put("uri", "");}
				else { jsonObject.put("uri", noteRecord.getUri());}
				
				if(noteRecord.getHtColor() == null) { jsonObject.put("ht_color", ""); }
				else{ jsonObject.put("ht_color", noteRecord.getHtColor());}
				
				if(noteRecord.getSerializedHighlights() == null) { jsonObject.put("serialized_highlights", ""); }
				else{ jsonObject.put("serialized_highlights", noteRecord.getSerializedHighlights());}
				
				if(noteRecord.getIndex() == null) { jsonObject.put("note_index", "");}
				else{ jsonObject.put("note_index", noteRecord.getIndex());}
				
				if(noteRecord.getCls() == null) { jsonObject.put("cls", "");}
				else{ jsonObject.put("cls", noteRecord.getCls());}
				
				if(noteRecord.getMark() == null) { jsonObject.put("mark", "");}
				else{ jsonObject.put("mark", noteRecord.getMark());}
				
				if(noteRecord.getCreatetime() == null) { jsonObject.put("create_time", ""); }
				else{ jsonObject.put("create_time", noteRecord.getCreatetime());}
				
				if(noteRecord.getHtContent() == null) { jsonObject.put("ht_content", "");}
				else { jsonObject.put("ht_content", noteRecord.getHtContent());}
				
				if(noteRecord.getHtParContent() == null){ jsonObject.put("ht_parcontent", ""); }
				else{ jsonObject.put("ht_parcontent", noteRecord.getHtParContent());}
				
				if(noteRecord.getHtStartIndex() == null) { jsonObject.put("ht_startindex", ""); }
				else{ jsonObject.put("ht_startindex", noteRecord.getHtStartIndex());}
				
				if(noteRecord.getLandLeft() == null){ jsonObject.put("land_left", ""); }
				else{ jsonObject.put("land_left", noteRecord.getLandLeft());}
				
				if(noteRecord.getLandTop() == null){ jsonObject.put("land_top", "");}
				else{ jsonObject.put("land_top", noteRecord.getLandTop());}
				
				if(noteRecord.getPortLeft() == null){ jsonObject.put("port_left", ""); }
				else{ jsonObject.put("port_left", noteRecord.getPortLeft());}
				
				if(noteRecord.getPortTop() == null){ jsonObject.put("port_top", "");}
				else{ jsonObject.put("port_top", noteRecord.getPortTop());}
				
			} catch (Exception e) {
				// A failure in any put is only logged. The keys written before it stay in the
				// object, and that partial JSON is still returned.
				LogTag.i("NoteRecordUtil", e.getMessage());
			}
		}
		
		return jsonObject.toString();
		
		
	}
	
	/**
	 * Never returns null. An unparseable string yields a fresh NoteRecord on which no setter was
	 * called, and a parsed object gets every setter called.
	 */
	public static NoteRecord jsonToNoteRecord(String jsonStr) {
		
		NoteRecord noteRecord = new NoteRecord();
		 
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		if(jsonObject != null) {

			// optString gives "" for an absent key and the text form of a non-string value. So a
			// JSON without note_index, for example, still sets the index, to "".
			noteRecord.setUserId(jsonObject.optString("user_id"));
            
            noteRecord.setTextBookId(jsonObject.optString("textbook_id"));
            
            noteRecord.setUri(jsonObject.optString("uri"));
            
            noteRecord.setHtColor(jsonObject.optString("ht_color"));
            
            noteRecord.setSerializedHighlights(jsonObject.optString("serialized_highlights"));
             
            noteRecord.setIndex(jsonObject.optString("note_index"));
            
            noteRecord.setCls(jsonObject.optString("cls"));
            
            noteRecord.setMark(jsonObject.optString("mark"));
           
            noteRecord.setCreatetime(jsonObject.optString("create_time"));
            
            noteRecord.setHtContent(jsonObject.optString("ht_content"));
            
            noteRecord.setHtParContent(jsonObject.optString("ht_parcontent"));
            
            noteRecord.setHtStartIndex(jsonObject.optString("ht_startindex"));
          
            noteRecord.setLandLeft(jsonObject.optString("land_left"));
            
            noteRecord.setLandTop(jsonObject.optString("land_top"));
   
            noteRecord.setPortLeft(jsonObject.optString("port_left"));
            
            noteRecord.setPortTop(jsonObject.optString("port_top"));

		}
		
		return noteRecord;
		
	}
}
