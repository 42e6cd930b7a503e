/*
 * Declares the wallet operations: creating, fetching and querying wallets, the balance-changing
 * calls (deposit, withdraw, revert), and a query over wallet transactions. Every method declares a
 * checked Exception, so callers must catch or propagate it.
 */
package com.norbelor.payment.v1;

import com.norbelor.payment.v1.entity.Wallet;
import com.norbelor.payment.v1.entity.WalletTransaction;
import com.norbelor.payment.v1.request.QueryWallet;
import com.norbelor.payment.v1.request.QueryWalletTransaction;
import com.norbelor.payment.v1.request.RevertTransactionDescriptor;
import com.norbelor.payment.v1.request.WalletDescriptor;
import com.norbelor.payment.v1.request.WalletTransactionDescriptor;

import java.util.List;

public interface WalletApi {

	Wallet createWallet(String cid, WalletDescriptor walletDescrtiptor) throws Exception;
	
	Wallet getWallet(String wid, String cid, String currency) throws Exception;
	
	List<Wallet> queryWallets(QueryWallet queryWallet) throws Exception;

	/**
	 * Deposit, withdraw and revert share one shape: a wallet ID, a client ID and a request
	 * descriptor. Each returns the Wallet rather than the transaction it records.
	 */
	Wallet deposit(String wid, String cid, WalletTransactionDescriptor walletTransactionDescriptor) throws Exception;
	
	Wallet withdraw(String wid, String cid, WalletTransactionDescriptor walletTransactionDescriptor) throws Exception;
	
	Wallet revert(String wid, String cid, RevertTransactionDescriptor revertTransactionDescriptor) throws Exception;
	
	List<WalletTransaction> queryWalletTransaction(QueryWalletTransaction query) throws Exception;
}
