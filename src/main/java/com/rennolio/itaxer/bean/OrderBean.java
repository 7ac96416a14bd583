/*
 * Carries one order or reservation record as a set of string fields plus three doubles for
 * location and distance, each with its own getter and setter and no further logic. The fields
 * cover contact and service details, tax-related identifiers, remaining morning and afternoon
 * capacity, reminder data, failure reason, remaining comment count and an image URL. Every value
 * is stored exactly as set, so numeric-looking text must be parsed by the caller. It implements
 * Serializable with a fixed version id, and the orderNo field is declared after its own accessors.
 */
package com.rennolio.itaxer.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    /**
     * The fixed version id keeps serialized orders loadable after compatible changes; altering it
     * breaks loading of previously serialized data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id, orderItemId, reservationId, orderRemindId and orderNo are separate identifiers; setting
     * one never fills in another, so each must be set on its own.
     */
    private String id;
    private String userServerId;//用户id
    private String orderLinkMan;//联系人
    private String orderTelephone;//联系人电话
    private String orderState;//订单状态
    private String address;
    /**
     * dateStatus has no inline note and, like the other Strings, is kept exactly as given.
     */
    private String  dateStatus;
    private String orderService;//需要服务
    private String orderServiceId;//需要服务的ID
    private String orderTaxer;//纳税人

    /**
     * These five fields keep underscore names, and so do their accessors, e.g. getTax_name, so
     * bean tools see the properties tax_name, tax_id, taxpayer_number, taxpayers and
     * evaluate_status.
     */
    private String tax_name;
    private String tax_id;
    private String taxpayer_number;
    private String taxpayers;
    private String evaluate_status;


    private String orderTax;//税种
    /**
     * orderAmNum and orderPmNum hold counts as text; compare them only after parsing, e.g.
     * Integer.parseInt("10") > Integer.parseInt("9"), since as text "10" sorts before "9".
     */
    private String orderAmNum;//上午剩余人数
    private String orderPmNum;//下午剩余人数
    private String orderItemId;//每个条目点击的时候id
    private String orderTime;//时间
    private String orderWeek;//周几
    private String reservationId;

    private String orderFailureReason;//失效原因
    private String orderRemindId;//提醒中心订单id
    private String orderRemindTitle;//提醒中心标题
    private String orderRemindStatus;//订单提醒（日程）中的状态
    /**
     * orderRemainComments is also a count kept as text; parse it before checking it or counting it
     * down.
     */
    private String orderRemainComments;//订单评论剩余次数

    private String orderImageUrl;//订单头像

    /**
     * latitude, longitude and distance are primitive doubles that default to 0.0, so an unset
     * location looks the same as coordinates 0,0 with distance 0; this class fixes no unit for
     * distance.
     */
    private double latitude;
    private double longitude;
    private double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserServerId() {
        return userServerId;
    }

    public void setUserServerId(String userServerId) {
        this.userServerId = userServerId;
    }

    public String getOrderService() {
        return orderService;
    }

    public void setOrderService(String orderService) {
        this.orderService = orderService;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderTax() {
        return orderTax;
    }

    public void setOrderTax(String orderTax) {
        this.orderTax = orderTax;
    }



    public String getOrderLinkMan() {
        return orderLinkMan;
    }

    public void setOrderLinkMan(String orderLinkMan) {
        this.orderLinkMan = orderLinkMan;
    }

    public String getOrderTelephone() {
        return orderTelephone;
    }

    public void setOrderTelephone(String orderTelephone) {
        this.orderTelephone = orderTelephone;
    }

    public String getOrderTaxer() {
        return orderTaxer;
    }

    public void setOrderTaxer(String orderTaxer) {
        this.orderTaxer = orderTaxer;
    }

    public String getOrderAmNum() {
        return orderAmNum;
    }

    public void setOrderAmNum(String orderAmNum) {
        this.orderAmNum = orderAmNum;
    }

    public String getOrderPmNum() {
        return orderPmNum;
    }

    public void setOrderPmNum(String orderPmNum) {
        this.orderPmNum = orderPmNum;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderServiceId() {
        return orderServiceId;
    }

    public void setOrderServiceId(String orderServiceId) {
        this.orderServiceId = orderServiceId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getOrderWeek() {
        return orderWeek;
    }

    public void setOrderWeek(String orderWeek) {
        this.orderWeek = orderWeek;
    }

    /**
     * getOrderNo and setOrderNo work on orderNo even though it is declared below them, because
     * field position does not limit where instance methods can use it.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * orderNo has no initializer, so its position after the accessors has no effect; it starts
     * null like the other Strings.
     */
    private String orderNo;//订单号

    public String getOrderFailureReason() {
        return orderFailureReason;
    }

    public void setOrderFailureReason(String orderFailureReason) {
        this.orderFailureReason = orderFailureReason;
    }

    public String getOrderRemindId() {
        return orderRemindId;
    }

    public void setOrderRemindId(String orderRemindId) {
        this.orderRemindId = orderRemindId;
    }

    public String getOrderRemindStatus() {
        return orderRemindStatus;
    }

    public void setOrderRemindStatus(String orderRemindStatus) {
        this.orderRemindStatus = orderRemindStatus;
    }

    public String getOrderRemindTitle() {
        return orderRemindTitle;
    }

    public void setOrderRemindTitle(String orderRemindTitle) {
        this.orderRemindTitle = orderRemindTitle;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getOrderRemainComments() {
        return orderRemainComments;
    }

    public void setOrderRemainComments(String orderRemainComments) {
        this.orderRemainComments = orderRemainComments;
    }

    public String getOrderImageUrl() {
        return orderImageUrl;
    }

    public void setOrderImageUrl(String orderImageUrl) {
        this.orderImageUrl = orderImageUrl;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * distance is stored as given and is never derived from latitude and longitude here, so when
     * the coordinates change the caller must update distance as well.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    /**
     * address is free text, kept apart from the numeric latitude and longitude, and nothing here
     * keeps the two in step.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTax_id() {
        return tax_id;
    }

    public void setTax_id(String tax_id) {
        this.tax_id = tax_id;
    }

    public String getTaxpayer_number() {
        return taxpayer_number;
    }

    public void setTaxpayer_number(String taxpayer_number) {
        this.taxpayer_number = taxpayer_number;
    }

    public String getTaxpayers() {
        return taxpayers;
    }

    public void setTaxpayers(String taxpayers) {
        this.taxpayers = taxpayers;
    }

    public String getEvaluate_status() {
        return evaluate_status;
    }

    public void setEvaluate_status(String evaluate_status) {
        this.evaluate_status = evaluate_status;
    }

    public String getDateStatus() {
        return dateStatus;
    }

    public void setDateStatus(String dateStatus) {
        this.dateStatus = dateStatus;
    }
}
