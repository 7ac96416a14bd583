/*
 * Models one chat message as mutable state: sender name, date, content and footer text, a type and
 * step kept as strings, an optional list of EchatMsgBean.EChatMessage topics, and display flags.
 * Defaults apply at construction: type is "1", step is "0" and isComMeg is true, while the time,
 * back-button and loading flags start false. Unlike several sibling beans it does not implement
 * Serializable.
 */
package com.rennolio.itaxer.bean;

import java.util.List;

/**
 * 聊天消息实体类
 */
public class EchatMsg {
    private String name;//姓名
    private String date;//指定创建时间
    private String content;//聊天信息
    /**
     * type and step are Strings, so tests must use equals, e.g. "1".equals(msg.getType()), not ==.
     */
    private String type="1";//聊天类型
    private String step="0";//步骤
    private String contentFooter;//聊天底部信息
    /**
     * topicList starts null, and the setter stores the given list reference, so later changes to
     * that list show through here.
     */
    private List<EchatMsgBean.EChatMessage> topicList;
    /**
     * Because the accessors are isComMeg and setComMeg, bean introspection names this property
     * comMeg.
     */
    private boolean isComMeg=true;

    private boolean isShowTime=false;//特殊时间显示

    private boolean isNeedBack=false;//是否需要返回按钮

    /**
     * voiceTime is plain text; this class fixes no unit or format for it.
     */
    private String voiceTime;
    private boolean isShowLoading=false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    public void setComMeg(boolean isComMeg) {
        this.isComMeg = isComMeg;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public boolean isNeedBack() {
        return isNeedBack;
    }

    public void setNeedBack(boolean isNeedBack) {
        this.isNeedBack = isNeedBack;
    }

    public List<EchatMsgBean.EChatMessage> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<EchatMsgBean.EChatMessage> topicList) {
        this.topicList = topicList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getContentFooter() {
        return contentFooter;
    }

    public void setContentFooter(String contentFooter) {
        this.contentFooter = contentFooter;
    }
}
