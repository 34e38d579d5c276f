/*
 * Holds one attachment of an information item, an image or a recording as attachType tells, with
 * its file name, stored path, thumbnail url, owning information id and file data. getVoiceModel
 * turns the attachment into a VoiceManager.VoiceModel, built lazily from the stored path and file
 * name.
 */
package com.aldelin.linkage.common.entity;

import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.entity.BaseDomain;
import com.aldelin.mobile.library.util.StringUtils;

public class AttachFile extends BaseDomain {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private Long attachType;
	/**
	 * Values for attachType: IMAGE for a picture and RECORD for a recording.
	 */
	public static final long IMAGE = 0l;
	public static final long RECORD = 1l;
	private String physicsFullFileName;
	private String thumbnailImgUrl;
	private String informationId;
	private String fileData;
	private VoiceManager.VoiceModel voiceModel;




	public void setVoiceModel(VoiceManager.VoiceModel voiceModel) {
		this.voiceModel = voiceModel;
	}

	public VoiceManager.VoiceModel getVoiceModel() {
        // Built on the first call and then kept, so later changes to fileName or
        // physicsFullFileName do not affect it; a model given to setVoiceModel is returned as is.
        if( voiceModel == null ) {
            voiceModel = new VoiceManager.VoiceModel();
            voiceModel.voicePath = physicsFullFileName;
            voiceModel.from = physicsFullFileName;
            // fileName must not be null when no model was set, since replace runs before the path
            // is checked. Spaces become underscores, so "my note.amr" gives "my_note.amr".
            voiceModel.voiceId = fileName.replace(" ","_");

            // A non-empty path replaces that id with its last "/" segment, so "/sdcard/rec/a1.amr"
            // gives "a1.amr"; a path made only of slashes splits to an empty array, and the
            // fileName id is kept.
            if (!StringUtils.isEmpty(physicsFullFileName)) {
                String[] sr = physicsFullFileName.split("/");
                if( sr.length > 0 ){
                    voiceModel.voiceId = sr[sr.length - 1];
                }

            }
        }
		return voiceModel;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getAttachType() {
		return attachType;
	}

	public void setAttachType(Long attachType) {
		this.attachType = attachType;
	}

	public String getPhysicsFullFileName() {
		return physicsFullFileName;
	}

	public void setPhysicsFullFileName(String physicsFullFileName) {
		this.physicsFullFileName = physicsFullFileName;
	}

	public String getThumbnailImgUrl() {
		return thumbnailImgUrl;
	}

	public void setThumbnailImgUrl(String thumbnailImgUrl) {
		this.thumbnailImgUrl = thumbnailImgUrl;
	}

	public String getInformationId() {
		return informationId;
	}

	public void setInformationId(String informationId) {
		this.informationId = informationId;
	}

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
}
