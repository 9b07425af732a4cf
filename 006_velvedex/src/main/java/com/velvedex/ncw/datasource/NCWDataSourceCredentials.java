package com.velvedex.ncw.datasource;

import com.velvedex.ncw.utility.NCWCrypt;
import com.velvedex.wave.utility.Utility;

/**
 * Holds a user name and a password. With encryption on, getPassword encrypts the stored password
 * on each call unless it was marked as already encrypted.
 */
public class NCWDataSourceCredentials
{
	protected String _userName = null;
	protected String _password = null;
	protected boolean _encrypted = false;
	protected boolean _passwordPreEncrypted = false;

	public NCWDataSourceCredentials()
	{
	}

	public boolean isEncrypted()
	{
		return _encrypted;
	}

	/**
	 * Tells the NCWDataSourceCredentials object  whether the incoming password is already
	 * encrypted or not. 
	 * <p> Defaults to false so we must assume incoming passwords
	 * are not encrypted.
	 */
	public void setPasswordPreEncrypted(boolean val)
	{
		_passwordPreEncrypted = val;
	}

	protected boolean passwordPreEncrypted()
	{
		return _passwordPreEncrypted;
	}

	public void setEncrypted(boolean encrypted)
	{
		_encrypted = encrypted;
	}

	/**
	 * Always the stored value, never encrypted here.
	 */
	public String getPlainPassword()
	{
		return _password;
	}

	public String getPassword()
	{
		String pass = _password;
		// Encrypts only when encryption is on and the stored value is not already encrypted, so it
		// is never encrypted twice.
		if (isEncrypted() && !passwordPreEncrypted())
		{
			Utility.debug(9, "Password encrypted");
			pass = NCWCrypt.mcrypt(pass);
		}
		return pass;
	}

	public void setPassword(String _password)
	{
		this._password = _password;
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String _username)
	{
		this._userName = _username;
	}
}
