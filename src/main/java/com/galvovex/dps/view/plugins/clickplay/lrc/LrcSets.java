/*
 * Parses a lyric file into LrcElement rectangles with start and end times, scaled to a Box. The
 * constructor reads the file twice through one marked BufferedReader. readTimes first collects
 * every timestamp; then, after reset, readLrc pairs each line's coordinates with times[n] and
 * times[n+1]. checkLrcFormat is shared by both passes and counts lines with unexpected text; at
 * ten such lines both passes stop and lrcIsAvailable reports false. Any exception reaching the
 * constructor leaves lrcExist false.
 */
package com.galvovex.dps.view.plugins.clickplay.lrc;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.LogTag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcSets {
	// Android歌词文件
	private List<LrcElement> lrcList = null;
	/**
	 * Set false when the file is missing or an exception reaches the constructor; lrcList is then
	 * null or only partly filled.
	 */
	private boolean mLrcExist = true;
	/**
	 * Start times in milliseconds, one per accepted line, indexed by the counter n in readLrc.
	 */
	private ArrayList<Integer> times = new ArrayList<Integer>();
	private Box mBox;
	//缩放比例系数
	private float mScaleWidth, mScaleHeight;
	private static final int ALLOW_MAX_WRONG_RORMAT_LRC = 10;
	private int mCurrentWrongFormatLRCCount = 0;//跳读热点错误格式的LRC信息
	
	/** 构造方法
	 * @param filepath 歌词文件路径
	 * @param box 热点对象
	 */
	public LrcSets(String filepath,Box box) {
		
		File file = new File(filepath);
		mBox = box;
		if(file.exists()){
			BufferedReader br = null;
			InputStreamReader in = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				if(null == fis) return;
				in = new InputStreamReader(fis, "UTF-8");
				br = new BufferedReader(in);
				// The mark limit covers the whole file, so reset can rewind to the start after
				// readTimes has read to the end.
				br.mark((int)file.length() + 1);
				// 读取歌词信息
				lrcList = new ArrayList<LrcElement>();
				readTimes(br);
				br.reset();
				// Reset because checkLrcFormat counts the same lines again in the second pass.
				mCurrentWrongFormatLRCCount = 0;
				readLrc(br);
				mLrcExist = true;
			} catch (Exception e) {
				LogTag.i("LrcSets", "读取歌词文件失败！");
				e.printStackTrace();
				mLrcExist = false;
			} finally {
				try {
					if (null != br)
						br.close();
					if (null != fis)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		else
			mLrcExist = false;
	}

	public boolean lrcExist() {
		return mLrcExist;
	}

	/** 读取正确的格式时间
	 * @param br
	 */
	private void readTimes(BufferedReader br) {
		String line = "";

		try {
			while (((line = br.readLine()) != null) && (mCurrentWrongFormatLRCCount < ALLOW_MAX_WRONG_RORMAT_LRC)) {
				LogTag.i("readLine", line);
				if (!checkLrcFormat(line)) {
					continue;
				}
				// 提取出时间
				String data = line.substring(line.indexOf("[") + 1,
						line.indexOf("]"));
				// 替换可能为点而不是冒号的字符
				data = data.replace(".", ":");
				String[] time = data.split(":");
				int min = Integer.parseInt(time[0]);
				int sec = Integer.parseInt(time[1]);
				int mSec = Integer.parseInt(time[2]);

				// The third field is hundredths of a second: [01:02.50] gives (1*60+2)*1000+50*10
				// = 62500 ms.
				int startTime = (min * 60 + sec) * 1000 + mSec * 10;

				times.add(startTime);
			}
		} catch (Exception e) {
			LogTag.w("readTimes", "读取时间失败，" + e.getMessage());
			e.printStackTrace();
			// Rethrown so the constructor's catch sets mLrcExist to false.
			throw new RuntimeException(e);
		}
	}
	
	/** 检查LRC格式是否有效
	 * @param lrcValue
	 * @return
	 */
	private boolean checkLrcFormat(String lrcValue){
		if("".equals(lrcValue))
			return false;
		lrcValue = lrcValue.trim();
		// A line that ends right after its tag is accepted only if it is exactly a [mm:ss.xx] tag.
		if(lrcValue.indexOf("]") == lrcValue.length() - 1)
			return startCheck(lrcValue);
		
		String leftValue = lrcValue.substring(lrcValue.indexOf("]") + 1, lrcValue.length());
		// Text after the tag with neither '@' nor '|' counts as a wrong-format line, yet the line
		// is still accepted.
		if(0 != leftValue.length() && !leftValue.contains("@") && !leftValue.contains("|"))
			mCurrentWrongFormatLRCCount++;
		return true;
	}

	/**
	 * 检查字符串是否为[mm:ss.xx]格式的时间标签
	 * 
	 * @param line
	 * @return
	 */
	public boolean startCheck(String line) {
		String reg = "\\[\\d{2}\\:\\d{2}\\.\\d{2}\\]";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(line);
		return matcher.matches();
	}

	// 读取歌词
	private void readLrc(BufferedReader br) {

		String line = "";
		String[] allRowSet, allInRowSet;
		int n = 0;

		try {
			while ((line = br.readLine()) != null  && (mCurrentWrongFormatLRCCount < ALLOW_MAX_WRONG_RORMAT_LRC)) {
				LogTag.i("readLrc", line);
				if (!checkLrcFormat(line)) {
					continue;
				}
				String lastStr;
				// The last timestamp only ends the previous segment, so reading stops when n
				// reaches it.
				if (n != times.size() - 1) {
					lastStr = line.substring(line.lastIndexOf("@") + 1);
				} else {
					return;
				}

				LrcElement le = new LrcElement();
				allRowSet = lastStr.split(",");

				for (int i = 0; i < allRowSet.length; i++) {
					allInRowSet = allRowSet[i].replace("|", "@").split("@");
					// While n is 0, fields 2 and 3 give the reference width and height, and the
					// scales map them onto the Box size.
					if (n == 0) {

						int displayX = Integer.parseInt(allInRowSet[2]);
						int displayY = Integer.parseInt(allInRowSet[3]);
						mScaleWidth = (float) mBox.getWidth() / displayX;
						mScaleHeight = (float) mBox.getHeight() / displayY;
						n++;

					} else {
						// The first rectangle of a line spans times[n] to times[n+1]; n then
						// points at the next line's start.
						if (i == 0) {
							le.leftX = (int) (Integer.parseInt(allInRowSet[0])
									 * mScaleWidth);
							le.topY = (int) (Integer.parseInt(allInRowSet[1])
									* mScaleHeight);
							le.rightX = (int) (Integer.parseInt(allInRowSet[2])
									* mScaleWidth);
							le.bottomY = (int) (Integer.parseInt(allInRowSet[3])
									* mScaleHeight);
							le.startTime = times.get(n);
							n++;
							le.endTime = times.get(n);
							// 添加歌词片段到歌词列表
							lrcList.add(le);

						} else {
							LrcElement le2 = new LrcElement();
							le2.leftX = (int) (Integer
									.parseInt(allInRowSet[0]) * mScaleWidth);
							le2.topY = (int) (Integer.parseInt(allInRowSet[1]) * mScaleHeight);
							le2.rightX = (int) (Integer
									.parseInt(allInRowSet[2]) * mScaleWidth);
							le2.bottomY = (int) (Integer
									.parseInt(allInRowSet[3]) * mScaleHeight);

							// Further rectangles split le's time by width: with round 3000 and
							// widths 200 and 100, temp = 3000*-200/-300 = 2000, so le ends and le2
							// starts 2000 ms in.
							int round = le.endTime - le.startTime;
							le2.endTime = le.endTime;
							int temp = round
									* (le.leftX - le.rightX)
									/ (le.leftX - le.rightX + le2.leftX - le2.rightX);

							le2.startTime = le.startTime + temp;
							// le is already in lrcList, so shortening its end time here updates
							// the listed element.
							le.endTime = le2.startTime;

							// 添加歌词片段到歌词列表
							lrcList.add(le2);

						}
					}
				}
			}
		} catch (IOException e) {
			// Only IOException is handled here; number and index errors propagate to the
			// constructor.
			LogTag.i("LrcSets", "readLrc 解析歌词失败");

			e.printStackTrace();
		}
	}

	// 返回歌词片段列表，一个歌词文件就对应一个歌词片段列表
	public List<LrcElement> getLrcSets() {
		return lrcList;
	}
	
	public boolean lrcIsAvailable(){
		return mCurrentWrongFormatLRCCount < ALLOW_MAX_WRONG_RORMAT_LRC;//返回格式错误的LRC次数是否小于允许最大错误次数
	}
}
