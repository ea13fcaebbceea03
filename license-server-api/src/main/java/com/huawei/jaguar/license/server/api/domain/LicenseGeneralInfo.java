package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

public class LicenseGeneralInfo implements Serializable
{
    private static final long serialVersionUID = -7258122790130248482L;

    /**
     * Tags 1 through 24 are each used once. Protostuff matches fields by tag, not by declaration
     * order, so extensionInfo can sit before tags 22 and 23 here. Keep every number unique and
     * unchanged when adding fields.
     */
    @Tag(1)
    private String fileCopyRight;
    
    /**
     * Times and dates such as fileCreateTime and swUpgradeDueDate are plain Strings, so this class
     * checks no format.
     */
    @Tag(2)
    private String fileCreateTime;
    
    @Tag(3)
    private String fileCreator;
    
    @Tag(4)
    private String fileFormatVersion;
    
    @Tag(5)
    private String fileIssuer;
    
    @Tag(6)
    private String fileProduct;
    
    @Tag(7)
    private String filePrdVersion;
    
    /**
     * fileSN, fileEsn and fileSwID are independent strings; nothing here links them or checks one
     * against another.
     */
    @Tag(8)
    private String fileSN;
    
    /**
     * graceDay, licType, nodeSequense, licenseStatus and remainDays are boxed Long. An unset value
     * reads back as null, and unboxing it to long throws NullPointerException.
     */
    @Tag(9)
    private Long graceDay;
    
    @Tag(10)
    private Long licType;
    
    @Tag(11)
    private String swUpgradeDueDate;
    
    @Tag(12)
    private String fileCountry;
   
    @Tag(13)
    private String fileCustom;
   
    @Tag(14)
    private String fileOffice;
    
    @Tag(15)
    private String fileEsn;

    @Tag(16)
    private String fileNodeDes;
    
    @Tag(17)
    private String fileNodeName;
    
    @Tag(18)
    private String fileSwID;
    
    /**
     * The getter and setter names, and any bean-property lookup through them, follow the field
     * spelling nodeSequense exactly.
     */
    @Tag(19)
    private Long nodeSequense;
    
    /**
     * A Boolean rather than a boolean, so there are three states: true, false and unset (null).
     * Test it with Boolean.TRUE.equals instead of unboxing.
     */
    @Tag(20)
    private Boolean isRevoked;
    
    @Tag(21)
    private String revokeCode;
    
    /**
     * Tag 24 is the highest number in the class, so a new field needs 25 or above to avoid a
     * clash.
     */
    @Tag(24)
    private Map<String, String> extensionInfo;
    
    /**
     * licenseStatus and remainDays are set independently; this class does not compute remainDays
     * from any date field.
     */
    @Tag(22)
    private Long licenseStatus;
    
    @Tag(23)
    private Long remainDays;

    public String getFileCopyRight() {
        return fileCopyRight;
    }

    public void setFileCopyRight(String fileCopyRight) {
        this.fileCopyRight = fileCopyRight;
    }

   
    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }


    public String getFileCreator() {
        return fileCreator;
    }

    public void setFileCreator(String fileCreator) {
        this.fileCreator = fileCreator;
    }

   
    public String getFileFormatVersion() {
        return fileFormatVersion;
    }

   
    public void setFileFormatVersion(String fileFormatVersion) {
        this.fileFormatVersion = fileFormatVersion;
    }

    public String getFileIssuer() {
        return fileIssuer;
    }

    public void setFileIssuer(String fileIssuer) {
        this.fileIssuer = fileIssuer;
    }

    public String getFileProduct() {
        return fileProduct;
    }

    public void setFileProduct(String fileProduct) {
        this.fileProduct = fileProduct;
    }

    public String getFilePrdVersion() {
        return filePrdVersion;
    }

    public void setFilePrdVersion(String filePrdVersion) {
        this.filePrdVersion = filePrdVersion;
    }

    public String getFileSN() {
        return fileSN;
    }

    public void setFileSN(String fileSN) {
        this.fileSN = fileSN;
    }


    public Long getGraceDay() {
        return graceDay;
    }

    public void setGraceDay(Long graceDay) {
        this.graceDay = graceDay;
    }

 
    public Long getLicType() {
        return licType;
    }

    public void setLicType(Long licType) {
        this.licType = licType;
    }

    
    public String getSwUpgradeDueDate() {
        return swUpgradeDueDate;
    }

    public void setSwUpgradeDueDate(String swUpgradeDueDate) {
        this.swUpgradeDueDate = swUpgradeDueDate;
    }

    public String getFileCountry() {
        return fileCountry;
    }

   
    public void setFileCountry(String fileCountry) {
        this.fileCountry = fileCountry;
    }

  
    public String getFileCustom() {
        return fileCustom;
    }

    public void setFileCustom(String fileCustom) {
        this.fileCustom = fileCustom;
    }

    
    public String getFileOffice() {
        return fileOffice;
    }

   
    public void setFileOffice(String fileOffice) {
        this.fileOffice = fileOffice;
    }

  
    public String getFileEsn() {
        return fileEsn;
    }

   
    public void setFileEsn(String fileEsn) {
        this.fileEsn = fileEsn;
    }

    
    public String getFileNodeDes() {
        return fileNodeDes;
    }

    public void setFileNodeDes(String fileNodeDes) {
        this.fileNodeDes = fileNodeDes;
    }

    
    public String getFileNodeName() {
        return fileNodeName;
    }

   
    public void setFileNodeName(String fileNodeName) {
        this.fileNodeName = fileNodeName;
    }
    
  
    public String getFileSwID() {
        return fileSwID;
    }

    
    public void setFileSwID(String fileSwID) {
        this.fileSwID = fileSwID;
    }

    public Long getNodeSequense() {
        return nodeSequense;
    }

    public void setNodeSequense(Long nodeSequense) {
        this.nodeSequense = nodeSequense;
    }

    /**
     * The accessor pair is getIsRevoked and setIsRevoked, so bean tools see a property named
     * isRevoked, matching the field.
     */
    public Boolean getIsRevoked() {
        return isRevoked;
    }

    public void setIsRevoked(Boolean isRevoked) {
        this.isRevoked = isRevoked;
    }

    public String getRevokeCode() {
        return revokeCode;
    }

    public void setRevokeCode(String revokeCode) {
        this.revokeCode = revokeCode;
    }
    
    public Map<String, String> getExtensionInfo() {
        return extensionInfo;
    }

    /**
     * Stores the given map reference without copying, so later changes by the caller show through
     * getExtensionInfo.
     */
    public void setExtensionInfo(Map<String, String> extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public Long getLicenseStatus()
    {
        return licenseStatus;
    }

    public void setLicenseStatus(Long licenseStatus)
    {
        this.licenseStatus = licenseStatus;
    }
   
    public Long getRemainDays()
    {
        return remainDays;
    }

    public void setRemainDays(Long remainDays)
    {
        this.remainDays = remainDays;
    }

    /**
     * Output order is neither declaration order nor tag order: extensionInfo comes second and the
     * rest follow roughly alphabetically. Anything reading these strings should match on the name=
     * labels, not on position.
     */
    @Override
    public String toString()
    {
        // One StringBuilder collects all the pieces; a null field is appended as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("LicenseGeneralInfo [fileCopyRight=");
        builder.append(fileCopyRight);
        builder.append(", extensionInfo=");
        builder.append(extensionInfo);
        builder.append(", fileCountry=");
        builder.append(fileCountry);
        builder.append(", fileCreateTime=");
        builder.append(fileCreateTime);
        builder.append(", fileEsn=");
        builder.append(fileEsn);
        builder.append(", fileCreator=");
        builder.append(fileCreator);
        builder.append(", fileCustom=");
        builder.append(fileCustom);
        builder.append(", fileFormatVersion=");
        builder.append(fileFormatVersion);
        builder.append(", fileIssuer=");
        builder.append(fileIssuer);
        builder.append(", fileNodeDes=");
        builder.append(fileNodeDes);
        builder.append(", fileNodeName=");
        builder.append(fileNodeName);
        builder.append(", filePrdVersion=");
        builder.append(filePrdVersion);
        builder.append(", fileOffice=");
        builder.append(fileOffice);
        builder.append(", fileProduct=");
        builder.append(fileProduct);
        builder.append(", fileSN=");
        builder.append(fileSN);
        builder.append(", fileSwID=");
        builder.append(fileSwID);
        builder.append(", graceDay=");
        builder.append(graceDay);
        builder.append(", isRevoked=");
        builder.append(isRevoked);
        builder.append(", licenseStatus=");
        builder.append(licenseStatus);
        builder.append(", nodeSequense=");
        builder.append(nodeSequense);
        builder.append(", licType=");
        builder.append(licType);
        builder.append(", remainDays=");
        builder.append(remainDays);
        builder.append(", revokeCode=");
        builder.append(revokeCode);
        builder.append(", swUpgradeDueDate=");
        builder.append(swUpgradeDueDate);
        // The closing bracket has no trailing space, unlike LicenseItemResult.toString.
        builder.append(']');
        return builder.toString();
    }

   

}
