package com.huawei.jaguar.license.server.api.request.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.request.LicenseRequest;

import java.util.Arrays;

public class UpdateLicenseRequest extends LicenseRequest
{
	private static final long serialVersionUID = 1L;
	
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

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UpdateLicenseRequest [");
		sb.append("fileInfo=").append(Arrays.toString(fileInfo));
		sb.append(", fileName=").append(fileName);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
