/*
 * Mutable holder for one alarm's fields, filled through setters or the eight-argument constructor
 * and handed to Alarm.sendAlarm. AlarmImpl reads module name, ID, kind, location, additional info
 * and extension when it writes the alarm line. toString lists every field for diagnostics, and
 * clone makes a field-by-field copy.
 */
package com.huawei.jaguar.commons.sdk.log.alarm;

public class AlarmParam implements Cloneable {

    /**
     * Initial StringBuilder capacity for toString; longer output simply grows the builder.
     */
    private static final int STRING_BUF_SIZE = 100;

    //模块名称
    private String moduleName = null;

    //告警编号
    private long alarmID = -1;

    //告警类型
    private AlarmKind alarmKind = null;

    //告警位置信息
    private String locationInfo = "";

    //告警附加信息
    private String additionalInfo = "";

    //服务使用者  
    private String serviceUser = "";

    //服务实体  
    private String serviceProvider = "";

    //安全告警识别者  
    private String securityAlarmDetector = "";

    //告警产生时间
    private String alarmTime = "";

    //预留字段  
    private String extention = "";

    /**
     * Keeps the defaults: moduleName and alarmKind null, alarmID -1, all strings empty.
     * AlarmImpl.preSend rejects such an object until a kind, a positive ID and a non-blank
     * location are set; a blank module name is filled from the Alarm's default before that check.
     */
    public AlarmParam() {
    }

    /**
     * Sets eight fields through the setters; alarmTime and extention keep their empty defaults,
     * and null arguments are stored as given.
     */
    public AlarmParam(String moduleName, long alarmID, AlarmKind alarmKind, String locationInfo, String additionalInfo,
            String serviceUser, String serviceProvider, String securityAlarmDetector) {
        super();

        this.setAdditionalInfo(additionalInfo);
        this.setAlarmID(alarmID);
        this.setAlarmKind(alarmKind);
        this.setLocationInfo(locationInfo);
        this.setModuleName(moduleName);
        this.setSecurityAlarmDetector(securityAlarmDetector);
        this.setServiceProvider(serviceProvider);
        this.setServiceUser(serviceUser);

    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public long getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(long alarmID) {
        this.alarmID = alarmID;
    }

    public AlarmKind getAlarmKind() {
        return alarmKind;
    }

    public void setAlarmKind(AlarmKind alarmKind) {
        this.alarmKind = alarmKind;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSecurityAlarmDetector() {
        return securityAlarmDetector;
    }

    public void setSecurityAlarmDetector(String securityAlarmDetector) {
        this.securityAlarmDetector = securityAlarmDetector;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public String getServiceUser() {
        return serviceUser;
    }

    public void setServiceUser(String serviceUser) {
        this.serviceUser = serviceUser;
    }

    public String getExtention() {

        return extention;
    }

    public void setExtention(String extention) {

        this.extention = extention;
    }

    /**
     * Fields appear in a fixed order separated by ';' and ending with '.'; a null field prints as
     * null, e.g. a fresh object starts with AlarmParam:moduleName=null;alarmID=-1;.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(STRING_BUF_SIZE);
        sb.append(AlarmParam.class.getSimpleName()).append(":");
        sb.append("moduleName=").append(moduleName).append(";");
        sb.append("alarmID=").append(alarmID).append(";");
        sb.append("AlarmKind=").append(alarmKind).append(";");
        sb.append("locationInfo=").append(locationInfo).append(";");
        sb.append("additionalInfo=").append(additionalInfo).append(";");
        sb.append("serviceUser=").append(serviceUser).append(";");
        sb.append("serviceProvider=").append(serviceProvider).append(";");
        sb.append("securityAlarmDetector=").append(securityAlarmDetector).append(";");
        sb.append("alarmTime=").append(alarmTime).append(";");
        sb.append("extention=").append(extention).append(".");

        return sb.toString();
    }

    /**
     * Every field is a String, long or enum, so the shallow copy from Object.clone shares no
     * mutable state with the original; because the class implements Cloneable, super.clone does
     * not throw here.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException ex) {

        }
        return object;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

}
