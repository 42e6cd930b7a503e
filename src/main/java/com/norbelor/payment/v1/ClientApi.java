package com.norbelor.payment.v1;

import com.norbelor.payment.v1.entity.Client;

public interface ClientApi {

	/**
	 * 
	 * @param cid
	 *            Client ID
	 * @return Client details
	 * @throws Exception
	 */
	Client getClient(String cid) throws Exception;
	
	/**
	 * Like getClient(cid), but also passes currency and vatrate as strings.
	 */
	Client getClient(String cid, String currency, String vatrate) throws Exception;
}
