/*
 * Request that uploads a license file: the file name goes under tag 201 and the file's raw bytes
 * under tag 202, on top of the LicenseRequest base fields.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.request.LicenseRequest;

import java.util.Arrays;

public class UploadLicenseRequest extends LicenseRequest
{
	private static final long serialVersionUID = 3902110299084487133L;
	
	@Tag(201)
	private String   fileName;
	
	@Tag(202)
	private byte[] fileInfo;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public byte[] getFileInfo()
	{
		return fileInfo;
	}

	public void setFileInfo(byte[] fileInfo)
	{
		this.fileInfo = fileInfo;
	}

	/**
	 * Arrays.toString renders every byte as a signed decimal, so a large file gives a very long
	 * log line; a null array prints as null.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UploadLicenseRequest [");
		sb.append("fileInfo=").append(Arrays.toString(fileInfo));
		sb.append(", fileName=").append(fileName);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
