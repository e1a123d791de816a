/*
 * Defines the contract a store billing back end must meet: lifecycle hooks tied to the owning
 * activity, SKU registration, purchase, restore, verification and product queries, plus user
 * session and server setup calls that a back end may leave empty.
 */
package com.quanonia.application.billing;

import android.content.Intent;
import android.os.Bundle;

public interface BillingInterface {

	public void	CreateBillingInterface( Bundle savedInstanceState );
	public void	StartInappBillingInterface( );
	public void QuitBillingInterface();
	public void	StopBillingInterface();
	public void	DestroyBillingInterface(  );
	/**
	 * Returns true when the result belonged to a request this back end started, so the caller can
	 * stop dispatching it.
	 */
	public boolean	onActivityResult( int requestCode, int resultCode, Intent data );

	public void	AddSkus( String aAppId, boolean aConsumable );		
	public void	ClearSkus();		
	public void	BuyItem( String aItem, String aProductName, String aSafeTID, String anExtraData );	
	public int	IsInAppProductPending();	
	public void	RestoreInAppItem( String aItem );
	public void	RestoreItems();
	public void	VerifyItem( String aItem );	
	public void	InitInapp( String aTitle );
	public int	IsInAppAvailable();	
	public String	GetInAppProduct();	
	public String GetInAppValuesDeveloperPayload();
	
	public void	RegisterAnonUser();
	public void	Login();
	public void	Logout();
	public int	GetLoginStatus();
	public String	GetSessionId();
	public void	OnSetMongoId( String aMongoId );
	public void	SetServerParams( String aUrl, String aApikey, String aProject );
	
}
