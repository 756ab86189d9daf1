/*
 * Extends the shared document value object with a second image slot, and can be built by copying
 * the fields of an existing document.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentVO;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

public class AppDocumentVO extends DocumentVO implements Serializable
{

	private Image image1;

	public AppDocumentVO()
	{
		super();
	}

	/**
	 * Copies the source document's fields one by one through its getters and setters; image1 is
	 * not filled from docVO and stays null until setImage1 is called.
	 */
	public AppDocumentVO(DocumentVO docVO){
		super();
		setImage(docVO.getImage());
		setDescription(docVO.getDescription());
		setError(docVO.isError());
		setDocumentType(docVO.getDocumentType());
		setIdNumber(docVO.getIdNumber());
		setInvalidList(docVO.getInvalidList());
		setStatus(docVO.getStatus());
		setCustomerId(docVO.getCustomerId());
		setBusinessOwnerId(docVO.getBusinessOwnerId());
		setStatus(docVO.getStatus());
		setUserId(docVO.getUserId());
		setCanUploadAnytime(docVO.getCanUploadAnytime());
	}

	public Image getImage1()
	{
		return image1;
	}

	public void setImage1(Image image)
	{
		image1 = image;
	}
}
