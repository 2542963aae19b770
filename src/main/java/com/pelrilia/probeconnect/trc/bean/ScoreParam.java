/*
 * Carries one scoring result between JSON and Java fields. Incoming data takes the path: construct
 * with the JSONObject, call read to copy its keys into the fields, then pass values on, for
 * example through changeToModel. Outgoing data is set through the second constructor or the
 * setters and serialized by contentToJson. Both directions use the same key names, equal to the
 * field names, so output of contentToJson can be fed back through read.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.trc.model.ScoreModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录评分内容信息封装, 用于与Json转换
 *
 */
@SuppressWarnings("SpellCheckingInspection")
public class ScoreParam {

	// 创建时用到的参数
	private JSONObject src; // 创建类用于解析的原始数据

    private int FHChannel; // 仅1和2会生成Json内容
    private String ScoringStandard;
    private String StartTime; // 评分起始时间
    private String ScoringTime; // 评分执行时间
    private String MonitorTime;
    private String FetalMovedType;
    private String Score;
    private String Diagnostics;
    private String Conclusion;
    /**
     * Each inner list is one entry of strings; read keeps empty entries from the JSON, while
     * contentToJson leaves them out, so a round trip can drop entries.
     */
    private List<List<String>> ScoringDetails;

    public ScoreParam(JSONObject src) {
    	this.src = src;
    }

    public ScoreParam(int FHChannel, String Diagnostics, String Conclusion) {
    	this.FHChannel = FHChannel;
    	this.Diagnostics = Diagnostics;
    	this.Conclusion = Conclusion;
    }

    /**
     * Only channel, diagnostics and conclusion reach the model; standard, times, score and details
     * are left behind.
     */
    public ScoreModel changeToModel() {
    	return new ScoreModel(FHChannel, Diagnostics, Conclusion);
    }

    public JSONObject contentToJson() {
    	if (FHChannel != 1 && FHChannel != 2) {
    		// A bean filled by read from JSON without an FHChannel key has channel 0 and ends
    		// here.
    		return null;
    	}

    	JSONObject content = new JSONObject();
		try {
			content.put("FHChannel", FHChannel);
	    	// org.json removes the key when put is given null, so unset fields are absent from the
	    	// output instead of present as JSON null.
	    	content.put("ScoringStandard", ScoringStandard); // 允许null
	    	content.put("StartTime", StartTime); // 允许null
	    	content.put("ScoringTime", ScoringTime);
	    	content.put("MonitorTime", MonitorTime);
	    	content.put("FetalMovedType", FetalMovedType);
	    	content.put("Score", Score);
	    	content.put("Diagnostics", Diagnostics);
	    	content.put("Conclusion", Conclusion);

	        if (ScoringDetails != null && !ScoringDetails.isEmpty()) {
	            // The local array shadows the field, hence this.ScoringDetails in the loop; a null
	            // or empty field list means the key is left out entirely.
	            JSONArray ScoringDetails = new JSONArray();

	    		for (int i = 0; i < this.ScoringDetails.size(); i++) {
	    			List<String> eachScore = this.ScoringDetails.get(i);
	    			// Null or empty entries are skipped, so [["a"],[],["b"]] produces an output
	    			// array with two entries.
	    			if (eachScore != null && !eachScore.isEmpty()) {
	    				JSONArray eachScoreJson = new JSONArray();
	    				for (int j = 0; j < eachScore.size(); j++) {
	    					String eachItem = eachScore.get(j);
	    					eachScoreJson.put(eachItem);
	    				}
	    				ScoringDetails.put(eachScoreJson);
	    			}
	    		}
	    		content.put("ScoringDetails", ScoringDetails);
	        }
		} catch (JSONException e) {
			// On failure the exception is only printed, and the object built so far, possibly
			// lacking later keys, is still returned.
			e.printStackTrace();
		}

        return content;
    }

    public int getFHChannel() {
        return FHChannel;
    }

    public void setFHChannel(int FHChannel) {
        this.FHChannel = FHChannel;
    }

    public String getScoringStandard() {
        return ScoringStandard;
    }

    public void setScoringStandard(String scoringStandard) {
    	ScoringStandard = scoringStandard;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
    	StartTime = startTime;
    }

    public String getScoringTime() {
        return ScoringTime;
    }

    public void setScoringTime(String scoringTime) {
    	ScoringTime = scoringTime;
    }

    public String getMonitorTime() {
        return MonitorTime;
    }

    public void setMonitorTime(String monitorTime) {
    	MonitorTime = monitorTime;
    }

    public String getFetalMovedType() {
        return FetalMovedType;
    }

    public void setFetalMovedType(String fetalMovedType) {
    	FetalMovedType = fetalMovedType;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
    	Score = score;
    }

    public String getDiagnostics() {
    	return Diagnostics;
    }

    public void setDiagnostics(String diagnostics) {
    	Diagnostics = diagnostics;
    }

    public String getConclusion() {
    	return Conclusion;
    }

    public void setConclusion(String conclusion) {
    	Conclusion = conclusion;
    }

    public List<List<String>> getScoringDetails() {
    	return ScoringDetails;
    }

    public void setScoringDetails(List<List<String>> scoringDetails) {
    	ScoringDetails = scoringDetails;
    }

    /**
     * 将初始化时得到的原始数据(Json)填充到bean中.必须在构造函数后调用本方法,否则数据为null
     */
    public void read() {
    	// With no src the fields keep whatever they already held.
    	if (src != null) {
            // Missing keys fall back to 0 for the channel and null for the strings; optString
            // turns a numeric value into its text.
            FHChannel = src.optInt("FHChannel", 0);
            ScoringStandard = src.optString("ScoringStandard", null);
            StartTime = src.optString("StartTime", null);
            ScoringTime = src.optString("ScoringTime", null);
        	MonitorTime = src.optString("MonitorTime", null);
            FetalMovedType = src.optString("FetalMovedType", null);
            Score = src.optString("Score", null);
            Diagnostics = src.optString("Diagnostics", null);
            Conclusion = src.optString("Conclusion", null);

            JSONArray ScoringDetails = src.optJSONArray("ScoringDetails");
            if (ScoringDetails != null) {
        		this.ScoringDetails = new ArrayList<>();
        		for (int i = 0; i < ScoringDetails.length(); i++) {
        			// Elements that are not arrays are skipped, while empty arrays still add an
        			// empty list.
        			JSONArray eachScore = ScoringDetails.optJSONArray(i);
        			if (eachScore != null) {
        				List<String> eachScoreList = new ArrayList<>();
        				this.ScoringDetails.add(eachScoreList);
        				for (int j = 0; j < eachScore.length(); j++) {
        					String eachItem = eachScore.optString(j);
        					eachScoreList.add(eachItem);
        				}
        			}
        		}
            }
    	}
    }
}
