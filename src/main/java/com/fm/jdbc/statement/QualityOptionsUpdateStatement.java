/*
 * Fills a reusable prepared SQLite update that stores a whole QualityOptions object in one row,
 * keyed by its id. It first binds the allowed value for each of four quality levels. It then walks
 * four categories in a fixed order (audio, video, audio announces, video announces) and binds the
 * same seven values for each. The statement held since construction is cleared, rebound and
 * returned on each call, so the caller runs it before the next call.
 */
package com.fm.jdbc.statement;

import com.fm.core.QualityOptions;
import com.fm.core.QualityOptionsForOneCategory;
import com.fm.core.enums.ContentQualityEnum;
import com.fm.libcore4all.core.interfaces.SQLITE;

import java.util.HashMap;

public class QualityOptionsUpdateStatement extends AbstractStatement {

    private SQLITE.SQLITEStatement updateCommand;

    public QualityOptionsUpdateStatement(SQLITE.SQLITEStatement updateCommand) {
        super();
        this.updateCommand = updateCommand;
    }

    /**
     * Binds 33 positions: allowed values at 1 to 4, audio at 5 to 11, video at 12 to 18, audio
     * announces at 19 to 25, video announces at 26 to 32 and the id at 33. Moving any category
     * block shifts every later position.
     */
    public SQLITE.SQLITEStatement createBinding(QualityOptions qualityOptions) {
        updateCommand.clearBindings();
        int i = 0;

        // The level order ORIG_LOW, ORIG_HIGH, NORM_LOW, NORM_HIGH is repeated in every category
        // block below.
        updateCommand.bindLong(++i, qualityOptions.getAllowedValueAsInt(ContentQualityEnum.ORIG_LOW));
        updateCommand.bindLong(++i, qualityOptions.getAllowedValueAsInt(ContentQualityEnum.ORIG_HIGH));
        updateCommand.bindLong(++i, qualityOptions.getAllowedValueAsInt(ContentQualityEnum.NORM_LOW));
        updateCommand.bindLong(++i, qualityOptions.getAllowedValueAsInt(ContentQualityEnum.NORM_HIGH));

        QualityOptionsForOneCategory audio = qualityOptions.getAudio();
        // Each category binds its four mapped strings in that level order, then the ids of its
        // default, getCurrValueBySS and getCurrValueByServ values. HashMap.get returns null for a
        // level missing from the map, and that null is passed unchanged to bindString.
        HashMap<ContentQualityEnum, String> qualitiesMapper = audio.getQualitiesMapper();

        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_HIGH));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_HIGH));
        updateCommand.bindLong(++i, audio.getDefaultValue().getId());
        updateCommand.bindLong(++i, audio.getCurrValueBySS().getId());
        updateCommand.bindLong(++i, audio.getCurrValueByServ().getId());

        QualityOptionsForOneCategory video = qualityOptions.getVideo();
        // The same local is reused for each category's map, so each block reads it straight after
        // its reassignment.
        qualitiesMapper = video.getQualitiesMapper();

        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_HIGH));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_HIGH));
        updateCommand.bindLong(++i, video.getDefaultValue().getId());
        updateCommand.bindLong(++i, video.getCurrValueBySS().getId());
        updateCommand.bindLong(++i, video.getCurrValueByServ().getId());

        QualityOptionsForOneCategory audioAnnounces = qualityOptions.getAudioAnnounces();
        qualitiesMapper = audioAnnounces.getQualitiesMapper();

        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_HIGH));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_HIGH));
        updateCommand.bindLong(++i, audioAnnounces.getDefaultValue().getId());
        updateCommand.bindLong(++i, audioAnnounces.getCurrValueBySS().getId());
        updateCommand.bindLong(++i, audioAnnounces.getCurrValueByServ().getId());

        QualityOptionsForOneCategory videoAnnounces = qualityOptions.getVideoAnnounces();
        qualitiesMapper = videoAnnounces.getQualitiesMapper();

        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.ORIG_HIGH));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_LOW));
        updateCommand.bindString(++i, qualitiesMapper.get(ContentQualityEnum.NORM_HIGH));
        updateCommand.bindLong(++i, videoAnnounces.getDefaultValue().getId());
        updateCommand.bindLong(++i, videoAnnounces.getCurrValueBySS().getId());
        updateCommand.bindLong(++i, videoAnnounces.getCurrValueByServ().getId());

        // The row key is bound last, after all 32 option values.
        updateCommand.bindLong(++i, qualityOptions.getId());

        return updateCommand;
    }

}
