/*
 * Holds one chat message with its content parts and passes them through a Parcel. writeToParcel
 * and the private Parcel constructor handle the same fields in the same order, and the nested
 * ChatContent does the same for its three strings. A field added to either class must be added to
 * both its write and read sides, in matching positions.
 */
package com.rennolio.itaxer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询历史消息实体类（一条提问或一条回复，含若干内容），轮询服务通过广播以Parcelable传递
 */
public class ChatHistoryBean implements Parcelable {

	private String questionId;//消息id
	private String questionFlag;//是否提问（"1"为用户提问）
	private String date;//时间
	private String userId;//用户id
	/**
	 * Starts as an empty list because the Parcel constructor needs an existing list for
	 * readTypedList to fill.
	 */
	private List<ChatContent> contentList = new ArrayList<ChatContent>();//消息内容

	public ChatHistoryBean() {
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * 服务器返回的is_question为"1"时表示用户的提问，否则为税局的回复
	 */
	public boolean isQuestion() {
		// A null flag or any value other than "1" counts as a reply.
		return "1".equals(questionFlag);
	}

	public void setQuestionFlag(String questionFlag) {
		this.questionFlag = questionFlag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<ChatContent> getContentList() {
		return contentList;
	}

	public void setContentList(List<ChatContent> contentList) {
		this.contentList = contentList;
	}

	@Override
	public int describeContents() {
		// 0 because only strings and nested Parcelables are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeString(questionFlag);
		dest.writeString(date);
		dest.writeString(userId);
		// The list is written last, so the Parcel constructor must also read it last.
		dest.writeTypedList(contentList);
	}

	private ChatHistoryBean(Parcel in) {
		questionId = in.readString();
		questionFlag = in.readString();
		date = in.readString();
		userId = in.readString();
		// Each element is rebuilt through ChatContent.CREATOR.
		in.readTypedList(contentList, ChatContent.CREATOR);
	}

	public static final Parcelable.Creator<ChatHistoryBean> CREATOR = new Parcelable.Creator<ChatHistoryBean>() {
		@Override
		public ChatHistoryBean createFromParcel(Parcel in) {
			return new ChatHistoryBean(in);
		}

		@Override
		public ChatHistoryBean[] newArray(int size) {
			return new ChatHistoryBean[size];
		}
	};

	/**
	 * 消息中的一段内容
	 */
	public static class ChatContent implements Parcelable {

		private String content;//内容（文字或图片、语音地址）
		private String type;//类型（1文字 2图片 3语音）
		private String voiceTime;//语音时长

		public ChatContent() {
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getVoiceTime() {
			return voiceTime;
		}

		public void setVoiceTime(String voiceTime) {
			this.voiceTime = voiceTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order is content, type, voiceTime; the Parcel constructor below reads them in
			// the same order.
			dest.writeString(content);
			dest.writeString(type);
			dest.writeString(voiceTime);
		}

		private ChatContent(Parcel in) {
			content = in.readString();
			type = in.readString();
			voiceTime = in.readString();
		}

		public static final Parcelable.Creator<ChatContent> CREATOR = new Parcelable.Creator<ChatContent>() {
			@Override
			public ChatContent createFromParcel(Parcel in) {
				return new ChatContent(in);
			}

			@Override
			public ChatContent[] newArray(int size) {
				return new ChatContent[size];
			}
		};
	}
}
