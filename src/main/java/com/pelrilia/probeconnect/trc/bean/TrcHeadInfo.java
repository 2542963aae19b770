/*
 * Serializes and parses the fixed-size header of a trc record. It holds a 4-byte GBK tag, size and
 * version ints, and four nested info blocks that encode themselves through their own getData and
 * parseData. After these come point and event counts, channel-presence flags, alarm limits and,
 * when the header is 4096 bytes, a JSON score area. getData and parseData walk the same byte
 * layout with the shared mStartIndex cursor: initStartPos resets it, each ByteCodec call moves it,
 * and updatePosition jumps over unused spans. Callers see scores as ScoreModel, while the header
 * keeps them as ScoreParam and converts through setExScoreModels and getExScoreModels.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.trc.model.ScoreModel;
import com.pelrilia.probeconnect.utility.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrcHeadInfo extends TrcBaseBean {
	/**
	 * Size of the extension area at the end of a 4096-byte header, which starts at head_size -
	 * EXFILELENGTH, so 4096 - 2272 = 1824. For the default 1024 the start would be 1024 - 2272 =
	 * -1248, which parseData rejects.
	 */
	public static final int EXFILELENGTH = 4096 - 1824;
	private static final long serialVersionUID = 4529334847694482789L;

	private String flag = "trc";
	/**
	 * Also sets the length of the array getData builds, and only 4096 turns on the score
	 * extension. Change it through setHead_size so that len follows.
	 */
	private int head_size = 1024;
	/**
	 * parseData reads the presence flags and alarm limits only when major is 3.
	 */
	private int major = -1;
	private int minor = -1;
	TrcUserInfo user_info = new TrcUserInfo();//80
	TrcGravidaInfo patient_info = new TrcGravidaInfo();
	TrcMonitorInfo monitor_info = new TrcMonitorInfo();
	TrcClinicInfo clinic_info = new TrcClinicInfo();
	private int dot_count = -1;
	private int event_count = -1;
	
	private boolean FHR1Exist;
	private boolean FHR2Exist;
	private boolean UAExist;
	private boolean AFMExist;
	/** 以下内容为扩展内容 **/
	private short alarmDown = 110;
	/**
	 * Together with alarmDown, written by getData as two shorts and read back only for major 3;
	 * otherwise the defaults 110 and 160, or earlier values, stay.
	 */
	private short alarmUp = 160;
	/**
	 * Score entries kept as ScoreParam; setExScoreModels replaces them, and parseData clears them
	 * and refills them from the extension area.
	 */
	List<ScoreParam> mScoreParams = new ArrayList<>();

	public boolean isFHR1Exist() {
		return FHR1Exist;
	}

	public boolean isFHR2Exist() {
		return FHR2Exist;
	}

	public boolean isUAExist() {
		return UAExist;
	}

	public boolean isAFMExist() {
		return AFMExist;
	}

	public void setFHR1Exist(boolean fHR1Exist) {
		FHR1Exist = fHR1Exist;
	}

	public void setFHR2Exist(boolean fHR2Exist) {
		FHR2Exist = fHR2Exist;
	}

	public void setUAExist(boolean uAExist) {
		UAExist = uAExist;
	}

	public void setAFMExist(boolean aFMExist) {
		AFMExist = aFMExist;
	}

	public TrcHeadInfo() {
	}

	public void setExScoreModels(List<ScoreModel> mScoreModels) {
		// Replaces the whole list, and a null argument leaves it empty. Only type, score and
		// content of each model are carried over.
		mScoreParams.clear();
		if (mScoreModels != null) {
			for (ScoreModel m : mScoreModels) {
				mScoreParams.add(new ScoreParam(m.type, m.score, m.content));
			}
		}
	}

	public List<ScoreModel> getExScoreModels() {
		// Builds a new list on each call, so adding or removing entries in it does not change this
		// header.
		List<ScoreModel> mModels = new ArrayList<>();
		if (mScoreParams != null) {
			for (ScoreParam param : mScoreParams) {
				mModels.add(param.changeToModel());
			}
		}
		return mModels;
	}

	@Override
	public byte[] getData() {
		// Resets the cursor so every call lays the fields out from byte 0; each later write relies
		// on ByteCodec moving mStartIndex past what it wrote.
		initStartPos();
		byte[] mData = new byte[head_size];
		ByteCodec.writeString(mData, flag, mStartIndex, 4, "GBK", this);// 标识符
		ByteCodec.writeInt(mData, head_size, mStartIndex, this);
		ByteCodec.writeInt(mData, major, mStartIndex, this);
		ByteCodec.writeInt(mData, minor, mStartIndex, this);// end 16
		// Each nested block supplies its own bytes, so their lengths decide where dot_count lands.
		ByteCodec.writeBytes(mData, user_info.getData(), mStartIndex, this);
		ByteCodec.writeBytes(mData, patient_info.getData(), mStartIndex, this);
		ByteCodec.writeBytes(mData, monitor_info.getData(), mStartIndex, this);
		ByteCodec.writeBytes(mData, clinic_info.getData(), mStartIndex, this);
		ByteCodec.writeInt(mData, dot_count, mStartIndex, this);
		ByteCodec.writeInt(mData, event_count, mStartIndex, this);//end-50
		// The 50-byte gap, the int 1 and the 144-byte gap together cover the 198 bytes that
		// parseData skips before the four presence flags; keep both sides in step when changing
		// either.
		updatePosition(mStartIndex + 50);
		ByteCodec.writeInt(mData, 1, mStartIndex, this);
		updatePosition(mStartIndex + 144);
		// Flags are stored as int 1 or 0, and parseData treats only 1 as present.
		ByteCodec.writeInt(mData, isFHR1Exist() ? 1 : 0, mStartIndex, this);
		ByteCodec.writeInt(mData, isFHR2Exist() ? 1 : 0, mStartIndex, this);
		ByteCodec.writeInt(mData, isUAExist() ? 1 : 0, mStartIndex, this);
		ByteCodec.writeInt(mData, isAFMExist() ? 1 : 0, mStartIndex, this);//end-206
		// These two jumps leave 260 bytes zero before the alarm shorts, matching the two jumps in
		// parseData.
		updatePosition(mStartIndex + 40);//wave_out_port_enable & wave_yuping_model_enable
		updatePosition(mStartIndex + 220);//相关内容不需要保存
		ByteCodec.writeShort(mData, alarmDown, mStartIndex, this);// 报警下限
		ByteCodec.writeShort(mData, alarmUp, mStartIndex, this);// 报警上限
		// Only a 4096-byte header carries the score area: a 4-byte length at offset 1824, followed
		// by that many bytes of UTF-16LE JSON.
		if (head_size == 4096) {	// 扩展长度，需要使用特殊格式
			int epos = head_size - EXFILELENGTH;
			updatePosition(epos);
			byte[] mEx = scoreParamsChangeToByte(mScoreParams);
			// A null or empty score list yields null, so no length is written and the area stays
			// zero, which parseData reads as length 0 and skips.
			if (mEx != null) {
				ByteCodec.writeInt(mData, mEx.length, mStartIndex, this);
				ByteCodec.writeBytes(mData, mEx, mStartIndex, this);
			}
		}
		return mData;	
	}

	/**
	 * Returns null for null or empty input. Otherwise each non-null contentToJson object goes into
	 * one JSON array encoded as UTF-16LE at two bytes per char, so [] becomes 4 bytes.
	 */
	public static byte[] scoreParamsChangeToByte(List<ScoreParam> mPs) {
		byte[] mRData = null;
		if (mPs != null && !mPs.isEmpty()) {
			JSONArray mjsa = new JSONArray();
			for (int i = 0; i < mPs.size(); i++) {
				JSONObject obj = mPs.get(i).contentToJson();
				if (obj != null) {
					mjsa.put(obj);
				}
			}
			String data = mjsa.toString();
			try {
				mRData = data.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return mRData;
	}
	
	@Override
	public void parseData(byte[] mData) {
		// Reads the same layout as getData; head_size comes from the data itself and later decides
		// where the extension area is looked for.
		initStartPos();
		flag = ByteCodec.readString(mData, mStartIndex, 4, "GBK", this);// 标识符
		head_size = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);// head_size
		major = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
		minor = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);// end 16
		// Each nested block is cut to the length its own getLen reports before it is parsed.
		user_info.parseData(ByteCodec.readBytes(mData, mStartIndex, user_info.getLen(), this));
		patient_info.parseData(ByteCodec.readBytes(mData, mStartIndex, patient_info.getLen(), this));
		monitor_info.parseData(ByteCodec.readBytes(mData, mStartIndex, monitor_info.getLen(), this));
		clinic_info.parseData(ByteCodec.readBytes(mData, mStartIndex, clinic_info.getLen(), this));
		dot_count = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
		event_count = ByteCodec.readLittleEndianInt(mData, mStartIndex, this); // end-50
		// Versions other than 3 stop after event_count and keep the current flags and alarm
		// limits.
		if (major == 3 ) {
			updatePosition(mStartIndex + 198);//跳过相关数据不需要
			FHR1Exist = ByteCodec.readLittleEndianInt(mData, mStartIndex, this) == 1;
			FHR2Exist = ByteCodec.readLittleEndianInt(mData, mStartIndex, this) == 1;
			UAExist = ByteCodec.readLittleEndianInt(mData, mStartIndex, this) == 1;
			AFMExist = ByteCodec.readLittleEndianInt(mData, mStartIndex, this) == 1;//end-206
			updatePosition(mStartIndex + 40);//wave_out_port_enable & wave_yuping_model_enable
			updatePosition(mStartIndex + 220);//相关内容不需要保存
			// Read through ByteBuffer, which does not move mStartIndex, so the cursor is advanced
			// by 2 by hand before alarmUp.
			alarmDown = ByteBuffer.wrap(mData, mStartIndex, 2)
					.order(ByteOrder.LITTLE_ENDIAN).getShort();
			updatePosition(mStartIndex + 2);
			alarmUp = ByteBuffer.wrap(mData, mStartIndex, 2)
					.order(ByteOrder.LITTLE_ENDIAN).getShort();
		}
		//扩展根据格式来解析
		mScoreParams.clear();
		// The old scores are cleared even when no area is found. The area is read only if it
		// starts at or after the cursor and leaves room for the 4-byte length: with head_size 4096
		// it starts at 1824, while with 1024 it would start at -1248 and is skipped.
		int spos = head_size - EXFILELENGTH;
		if (spos >= mStartIndex && spos <= mData.length - 4) {//扩展区域在起始地址之前不被解析
			mStartIndex = spos;
			int mlen = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
			// A length that is zero, negative or past the end of the data leaves the list empty.
			if (mlen > 0 && mlen <= mData.length - mStartIndex) {
				byte[] mDatas = ByteCodec.readBytes(mData, mStartIndex, mlen, this);
				mScoreParams.addAll(byteChangeToScoreParam(mDatas));
			}
		}
	}
	
	/**
	 * Tries UTF-16LE, then GBK, then Unicode, and returns the first decoding that parses as a JSON
	 * array of ScoreParam entries. A JSON or charset error moves on to the next one, and if all
	 * fail an empty list is returned.
	 */
	public static List<ScoreParam> byteChangeToScoreParam(byte[] mDatas) {
		// 常见的可能编码类型
		String[] mCharsets = { "UTF-16LE", "GBK", "Unicode" };
		for (int i = 0; i < mCharsets.length; i++) {
			try {
				return byteChangeToScoreParamWithCharsetName(mDatas, mCharsets[i]);
			} catch (JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<>();
	}
	
	private static List<ScoreParam> byteChangeToScoreParamWithCharsetName(byte[] mDatas,String mCharsetName) throws JSONException, UnsupportedEncodingException {
		List<ScoreParam> mScores = new ArrayList<>();
		String decodedJsonStr = new String(mDatas, mCharsetName);
		JSONArray jsa = new JSONArray(decodedJsonStr);
		for (int i = 0; i < jsa.length(); i++) {
			// Each entry is built from its JSON object and then read; an exception here also makes
			// the caller try the next charset.
			ScoreParam param = new ScoreParam(jsa.getJSONObject(i));
			param.read();
			mScores.add(param);
		}
		return mScores;
	}

	public void setHead_size(int head_size) {
		// Keeps len equal to head_size so the base length and the built array agree.
		this.head_size = head_size;
		len = head_size;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}


	public TrcGravidaInfo getPatient_info() {
		return patient_info;
	}

	public TrcMonitorInfo getMonitor_info() {
		return monitor_info;
	}
	
	public int getDot_count() {
		return dot_count;
	}

	public void setDot_count(int dot_count) {
		this.dot_count = dot_count;
	}

	public int getEvent_count() {
		return event_count;
	}

	public void setEvent_count(int event_count) {
		this.event_count = event_count;
	}

	@Override
	public String toString() {
		return "TrcHeadInfo [flag=" + flag + ", head_size=" + head_size + ", major=" + major + ", minor=" + minor + ", user_info=" + user_info + ", patient_info=" + patient_info + ", monitor_info=" + monitor_info + ", clinic_info=" + clinic_info + ", dot_count=" + dot_count + ", event_count=" + event_count + "]";
	}
}
