/*
 * Maps one quality-options row into a QualityOptions: the list of allowed qualities and four
 * per-category blocks (audio, video, audio announces, video announces). One helper reads each
 * block from seven columns named with the category prefix. It produces a map from each of the four
 * ContentQualityEnum values to a text, plus a default, a current value by ss and a current value
 * by serv. Adding a category needs a new column prefix and one more helper call in mapRow.
 */
package com.fm.jdbc.mappers;

import com.fm.core.QualityOptions;
import com.fm.core.QualityOptionsForOneCategory;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QualityOptionsRowMapper extends AbstractRowMapper<QualityOptions> {
	
	/**
	 * The map always gets all four keys, each text passed through convertNullToEmptyString before
	 * it is stored. The three enum values come from ContentQualityEnum.createById, applied to each
	 * Integer as it was read.
	 */
	protected QualityOptionsForOneCategory mapQualityOptionsForOneCategory(SQLITE.SQLITECursor rs,
			String orig_low_map_field_name, String orig_high_map_field_name, 
			String norm_low_map_field_name, String norm_high_map_field_name,
			String default_val_field_name, String curr_val_by_ss_field_name, String curr_val_by_serv_field_name
	) {
		
		QualityOptionsForOneCategory res = new QualityOptionsForOneCategory(); 
		
		HashMap<ContentQualityEnum, String> qualitiesMapper = new HashMap<>();
		
			String qualityMap = getString(rs, orig_low_map_field_name);
			qualityMap = getConvertUtils().convertNullToEmptyString(qualityMap);
			qualitiesMapper.put(ContentQualityEnum.ORIG_LOW, qualityMap);
			
			qualityMap = getString(rs, orig_high_map_field_name);
			qualityMap = getConvertUtils().convertNullToEmptyString(qualityMap);
			qualitiesMapper.put(ContentQualityEnum.ORIG_HIGH, qualityMap);
			
			qualityMap = getString(rs, norm_low_map_field_name);
			qualityMap = getConvertUtils().convertNullToEmptyString(qualityMap);
			qualitiesMapper.put(ContentQualityEnum.NORM_LOW, qualityMap);
			
			qualityMap = getString(rs, norm_high_map_field_name);
			qualityMap = getConvertUtils().convertNullToEmptyString(qualityMap);
			qualitiesMapper.put(ContentQualityEnum.NORM_HIGH, qualityMap);
		
		res.setQualitiesMapper(qualitiesMapper);
		
			Integer defaultValId = getInteger(rs, default_val_field_name);			
			res.setDefaultValue(ContentQualityEnum.createById(defaultValId));
			
			Integer currValueBySSId = getInteger(rs, curr_val_by_ss_field_name);			
			res.setCurrValueBySS(ContentQualityEnum.createById(currValueBySSId));
			
			Integer currValueByServId = getInteger(rs, curr_val_by_serv_field_name);
			res.setCurrValueByServ(ContentQualityEnum.createById(currValueByServId));
		
		return res;
	}
	
	/**
	 * The list order is fixed as ORIG_LOW, ORIG_HIGH, NORM_LOW, NORM_HIGH, whatever the column
	 * order. For example, flags 0,1,0,1 give [ORIG_HIGH, NORM_HIGH], and all-zero flags give an
	 * empty list.
	 */
	protected List<ContentQualityEnum> mapAllowedQualities(SQLITE.SQLITECursor rs) {
		
		List<ContentQualityEnum> res = new ArrayList<>();
		
		boolean origLowAllowed = getConvertUtils().convertIntegerToBoolean(getInteger(rs, "orig_low_allowed"));
		if (origLowAllowed) res.add(ContentQualityEnum.ORIG_LOW);
		
		boolean origHighAllowed = getConvertUtils().convertIntegerToBoolean(getInteger(rs, "orig_high_allowed"));
		if (origHighAllowed) res.add(ContentQualityEnum.ORIG_HIGH);
		
		boolean normLowAllowed = getConvertUtils().convertIntegerToBoolean(getInteger(rs, "norm_low_allowed"));
		if (normLowAllowed) res.add(ContentQualityEnum.NORM_LOW);
		
		boolean normHighAllowed = getConvertUtils().convertIntegerToBoolean(getInteger(rs, "norm_high_allowed"));
		if (normHighAllowed) res.add(ContentQualityEnum.NORM_HIGH);
				
		return res;
	}	

	@Override
	public QualityOptions mapRow(SQLITE.SQLITECursor rs, int rowNum) {
		
		QualityOptions res = new QualityOptions();
		
		res.setId(getInteger(rs, "_id"));
		
		List<ContentQualityEnum> allowedQualities = mapAllowedQualities(rs);
		res.setAllowedQualities(allowedQualities);
		
			// Each call passes a prefix's seven column names in the helper's parameter order: the
			// ORIG_LOW, ORIG_HIGH, NORM_LOW and NORM_HIGH maps, then the default, current by ss
			// and current by serv. Swapping two names stores values in the wrong slot without any
			// error.
			QualityOptionsForOneCategory mappedForOneCat = mapQualityOptionsForOneCategory(rs, 
					"audio_orig_low_map", "audio_orig_high_map", 
					"audio_norm_low_map", "audio_norm_high_map",
					"audio_default_val", "audio_current_val_by_ss", "audio_current_val_by_serv"
					);
			res.setAudio(mappedForOneCat);
			
			// mappedForOneCat is reused; each result is handed to its setter before the variable
			// is reassigned.
			mappedForOneCat = mapQualityOptionsForOneCategory(rs, 
					"video_orig_low_map", "video_orig_high_map", 
					"video_norm_low_map", "video_norm_high_map",
					"video_default_val", "video_current_val_by_ss", "video_current_val_by_serv"
					);
			res.setVideo(mappedForOneCat);			
			
			mappedForOneCat = mapQualityOptionsForOneCategory(rs, 
					"audio_announces_orig_low_map", "audio_announces_orig_high_map", 
					"audio_announces_norm_low_map", "audio_announces_norm_high_map",
					"audio_announces_default_val", "audio_announces_current_val_by_ss", "audio_announces_current_val_by_serv"
					);
			res.setAudioAnnounces(mappedForOneCat);			
			
			mappedForOneCat = mapQualityOptionsForOneCategory(rs, 
					"video_announces_orig_low_map", "video_announces_orig_high_map", 
					"video_announces_norm_low_map", "video_announces_norm_high_map",
					"video_announces_default_val", "video_announces_current_val_by_ss", "video_announces_current_val_by_serv"
					);
			res.setVideoAnnounces(mappedForOneCat);
		
		return res;
	}

}
