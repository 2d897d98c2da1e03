/*
 * Mutable pair of a file path and a header string, both set by the constructor and replaceable
 * later through setters; neither value is checked or normalised on the way in.
 */
package com.soldevia.security.dtos;

public class EncryptedFileInfo
{
	String filePath;
	String fileHeader;

	public EncryptedFileInfo(String filePath, String fileHeader)
	{
		this.filePath = filePath;
		this.fileHeader = fileHeader;
	}

	public String getFileHeader()
	{
		return fileHeader;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFileHeader(String fileHeader)
	{
		this.fileHeader = fileHeader;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
}
