/*
 * Builds a video record from a JSON string: parse turns the text into a map with JSONUtil and
 * fills the private fields, and the getters expose them. Only the grading flag and the grade value
 * can change afterwards. A "simple" record carries only the url, while a full record also needs
 * dbpath, id, title, isdown and filepath.
 */
package com.hp.marykay.channel.model;

import com.hp.eos.android.utils.JSONUtil;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class VideoInfo {
	private String dbpath;
	private String id;
	private String title;
	private boolean isdown;
	private String filepath;
	private String url;

	private boolean simple;

	private boolean grading; // 是否评分
	private float gradevalue; // 评分值

	public static VideoInfo parse(String json) {
		Map<String, Object> map = JSONUtil.toHashMap(json);
		VideoInfo info = new VideoInfo();
		// Only a JSON boolean true sets simple. A string "true" or a missing key leaves it false,
		// so the record is parsed as full.
		info.simple = Boolean.TRUE.equals(map.get("simple"));
		info.url = (String) map.get("url");
		if (!info.isSimple()) {
			// In a full record each of these five keys must be present, since toString on a
			// missing value throws NullPointerException.
			info.dbpath = map.get("dbpath").toString();
			info.id = map.get("id").toString();
			info.title = map.get("title").toString();
			// isdown, and grading below, count as true for any value whose text is not "0", so 1,
			// "1" and true all give true.
			info.isdown = !(map.get("isdown").toString().equals("0"));
			info.filepath = map.get("filepath").toString();
			info.grading = map.get("grading") == null ? false : !map.get("grading").toString().equals("0");

			// gradevalue is read as text, so a number and a string both work. NumberUtils.toFloat
			// gives 0.0 when it is missing or not a number.
			info.gradevalue = NumberUtils.toFloat(String.valueOf(map.get("gradevalue")));
		}
		return info;
	}

	private VideoInfo() {
	}

	public String getDbPath() {
		return dbpath;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDown() {
		return isdown;
	}

	public String getFilePath() {
		return filepath;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isGrading() {
		return grading;
	}

	public void setGrading(boolean grading) {
		this.grading = grading;
	}

	public float getGradeValue() {
		return gradevalue;
	}

	public void setGradeValue(float gradeValue) {
		gradevalue = gradeValue;	
	}

	public boolean isSimple() {
		return simple;
	}

}
