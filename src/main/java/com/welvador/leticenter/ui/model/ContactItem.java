package com.welvador.leticenter.ui.model;

/**
 * Container class for an invite recipient: a name and a phone number.
 */
public class ContactItem
{
	private String name;
	private String phoneNo;

	public ContactItem(String name, String phoneNo)
	{
		this.name = name;
		this.phoneNo = phoneNo;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoneNo()
	{
		return phoneNo;
	}
}
