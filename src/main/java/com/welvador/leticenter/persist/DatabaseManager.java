/*
 * Holds the one open local database plus the cached user and settings rows. getInstance creates
 * the manager lazily under the class lock, opens the database and keeps the open result in
 * dbOpenRetCode. init then loads the first stored user and settings rows, or creates and stores
 * defaults when none exist. stop closes the database and drops the instance, so the next
 * getInstance opens it again.
 */
package com.welvador.leticenter.persist;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.persist.dao.SettingsDAO;
import com.welvador.leticenter.persist.dao.UserDAO;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.SettingsDM;
import com.welvador.leticenter.persist.models.UserDM;

import java.util.List;

public class DatabaseManager {
	

	public SQLDB sqlDBase = null;
	public int dbOpenRetCode = 0;
	
	public UserDM userDM = null;
	public SettingsDM settingsDM = null;
	
	
	private static DatabaseManager databaseManager = null;

	private DatabaseManager(boolean _create) {
		sqlDBase = new SQLDB();
		dbOpenRetCode = sqlDBase.openDefault(_create);
	}
	
	
	/**
	 * The _create flag only counts on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public synchronized static DatabaseManager getInstance(boolean _create) {
	    if (databaseManager == null){
	    	databaseManager = new DatabaseManager(_create);
	    }
	    
	    return databaseManager;
	}
	
	
	public void init(){
		
		
		// Rows already loaded are kept, so calling init again reads nothing.
		if(databaseManager.userDM == null) {
			UserDAO __userDAO = new UserDAOImpl();
			List<ModelDM> __usersList = __userDAO.readAll();
			if(!__usersList.isEmpty()){
				databaseManager.userDM = (UserDM)__usersList.get(0);
			} else {
				userDM = new UserDM();
			
				// A null device ID is stored as an empty string, so a newly created user row never
				// has a null imei.
				TelephonyManager tm = (TelephonyManager) Application.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				if(imei == null){
					imei = "";
				}
				userDM.imei = imei;
				

				__userDAO.create(userDM);				
			}
		}
		
		if(databaseManager.settingsDM == null) {
			SettingsDAO __settingsDAO = new SettingsDAOImpl();
			List<ModelDM> __settingsList = __settingsDAO.readAll();
			if(!__settingsList.isEmpty()){
				databaseManager.settingsDM = (SettingsDM)__settingsList.get(0);
			} else {
				settingsDM = new SettingsDM();	
				__settingsDAO.create(settingsDM);				
			}
		}
		
	}
	
	
	/**
	 * 
	 * Clean up the database and its resources
	 * 
	 */
	public void stop(){

		sqlDBase.close();
		databaseManager = null;
	}

	
}
