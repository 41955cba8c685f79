package com.welvador.leticenter.persist.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;

import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.SQLDB;
import com.welvador.leticenter.persist.dao.DAO;
import com.welvador.leticenter.persist.models.ModelDM;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract DAO
.
/**/
public abstract class AbstractDAOImpl implements DAO{
	protected SQLDB sqlDB;
	
	public AbstractDAOImpl(){
		super();
		// The database handle is read once, when the DAO is built. This class never reassigns
		// sqlDB afterwards.
		sqlDB = DatabaseManager.getInstance(true).sqlDBase;
	}

	/**
	 * create a new record in database
	 *
	 * @param model : ModelDM instance to be created in database
	 * @return : returns true if successful
	 */
	public boolean create(ModelDM model){
		ContentValues contentValues = getModelContentValuesMap(model);
		int recId = sqlDB.runInsertQuery(getTableName(), contentValues);
		// The id returned by the insert is written back into the model, so callers can use
		// model.id after create. The method returns true whatever the insert reports.
		model.id = recId;
		return true;
	}
	
	/**
	 * read record from database
	 * record id is obtained from given(model) model instance as the parameter
	 *
	 * @param model : ModelDM instance with which only id parameter is filled
	 * @return : returns true if successful, false when no row has that id
	 */
	public boolean read(ModelDM model){
		// Only model.id is matched. Every field that readQueryResultsToModel sets is overwritten
		// from the row.
		String selection = "id = "+String.valueOf(model.id);
		Cursor cursor = sqlDB.runSelectQuery(getTableName(), selection, null);
		// No row with this id: the cursor is after the last row, and there is nothing to read.
		if(cursor.isAfterLast()) {
			cursor.close();
			return false;
		}
		try{
			// The cursor is read at the position runSelectQuery leaves it. The loops in readAll
			// and readField read at that same position before calling moveToNext.
			readQueryResultsToModel(cursor, model);
		}catch(StaleDataException error){
			cursor.close();
			// The stale cursor is closed and the whole read runs again with a new query. Retries
			// are not counted or limited.
			return read(model);
		}
		cursor.close();
		return true;
	}
	
	/**
	 * update record in database
	 * record id is obtained from given(model) model instance
	 *
	 * @param model : ModelDM instance to be updated in database
	 * @return : returns true if successful
	 */
	public boolean update(ModelDM model){
		ContentValues contentValues = getModelContentValuesMap(model);
		String selection = "id = "+String.valueOf(model.id);
		// update, like delete, returns true whatever the database reports, including when no row
		// has this id.
		sqlDB.runUpdateQuery(getTableName(), contentValues, selection);
		return true;
	}
	
	/**
	 * delete record from database
	 *
	 * @param recordId : record id to be deleted
	 * @return : returns true if successful
	 */
	public boolean delete(int recordId){
		String selection = "id = "+String.valueOf(recordId);
		sqlDB.runDeleteQuery(getTableName(), selection);
		return true;
	}
	
	/**
	 * readAll records from table
	 *
	 * @return : returns list of all the records from table
	 */
	public List<ModelDM> readAll(){
		// The default order is id ascending.
		return readAll("id", SORT_ASC);
	}

	/**
	 * readAll records from table sorted on a field
	 *
	 * @param _sortField : field name for which the list is to be sorted
	 * @param _sortDirection : direction in which list is to be sorted SORT_ASC or SORT_DESC
	 * @return : returns list of all the records from table
	 */
	public List<ModelDM> readAll(String _sortField, String _sortDirection){
		ModelDM modelDM;
		List<ModelDM> dmList = new ArrayList<ModelDM>();
		// The sort field and direction are joined without a separator. For example, "displayOrder"
		// + SORT_DESC gives "displayOrder DESC". Both strings go into the SQL as they are.
		String orderBy = _sortField+_sortDirection;
		Cursor cursor = sqlDB.runSelectQuery(getTableName(), null, orderBy);
		try{
			// An empty result leaves the cursor after the last row, so nothing is read and an
			// empty list is returned.
			if(!cursor.isAfterLast()) {
				do {
					modelDM = getModelInstance();
					readQueryResultsToModel(cursor, modelDM);
					dmList.add(modelDM);
				}while (cursor.moveToNext());
			}
		}catch(StaleDataException error){	// seems DB refreshed while scanning cursor
			cursor.close();
			// Rows collected before the exception are dropped. The retry rebuilds the whole list.
			dmList = readAll(_sortField, _sortDirection);
			return dmList;
		}
		cursor.close();
		return dmList;
	}

	/**
	 * This is similar to readField method with sortField defaulted to "id" and sortDirection to SORT_ASC
	 * read records from table matching foreignKey value
	 *
	 * @param fieldName : name of the foreign key field/column
	 * @param fieldId : foreign key value to be matched
	 * @return : returns List of all records where foreignKey matches("fieldName = fieldId")
	 */
	public List<ModelDM> readForeignKey(String fieldName, int fieldId){
		// fieldId is boxed to an Integer, so readField writes it unquoted.
		return readField(fieldName, fieldId);
	}

	/**
	 * read records from table matching foreignKey value, sorted on a field
	 *
	 * @param fieldName : name of the foreign key field/column
	 * @param fieldId : foreign key value to be matched
	 * @param _sortField : field name for which the list is to be sorted
	 * @param _sortDirection : direction in which list is to be sorted SORT_ASC or SORT_DESC
	 * @return : returns List of all records where foreignKey matches("fieldName = fieldId") 
	 */
	public List<ModelDM> readForeignKey(String fieldName, int fieldId, String _sortField, String _sortDirection){
		return readField(fieldName, fieldId, _sortField, _sortDirection);
	}

	/**
	 * This is similar to readField method with sortField defaulted to "id" and sortDirection to SORT_ASC
	 * read records for specific value of field(fieldName-fieldValue pair). 
	 *
	 * @param fieldName : name of the field/column to be matched
	 * @param fieldValue : value of the field/column to be matched
	 * @return : returns List of all records where field matches i.e. result set of ("where fieldName = 'fieldValue'")
	 */
	public List<ModelDM> readField(String fieldName, Object fieldValue){
		return readField(fieldName, fieldValue, "id", SORT_ASC);
	}

	/**
	 * read records for specific values of fields (Arrays of fieldNames and corresponding fieldValues pairs),
	 * sorted on "id" in SORT_ASC direction
	 *
	 * @param fieldNames : Array of names of the fields/columns to be matched
	 * @param fieldValues : Array of values of the fields/columns to be matched
	 * @return : returns List of all records where field matches i.e. result set of ("where fieldName0 = 'fieldValue0'
																					AND fieldName1 = 'fieldValue1'...)
	 */
	public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues){
		return readField(fieldNames, fieldValues, "id", SORT_ASC);
	}

	/**
	 * read records for specific value of field(fieldName-fieldValue pair), sorted on a field
	 *
	 * @param fieldName : name of the field/column to be matched
	 * @param fieldValue : value of the field/column to be matched
	 * @param _sortField : field name for which the list is to be sorted
	 * @param _sortDirection : direction in which list is to be sorted SORT_ASC or SORT_DESC
	 * @return : returns List of all records where field matches i.e. result set of ("where fieldName = 'fieldValue'")
	 */
	public List<ModelDM> readField(String fieldName, Object fieldValue, String _sortField, String _sortDirection){
		return readField(new String[] { fieldName }, new Object[] { fieldValue }, _sortField, _sortDirection);
	}

	/**
	 * read records for specific values of fields (Arrays of fieldNames and corresponding fieldValues pairs).
	 *
	 * @param fieldNames : Array of names of the fields/columns to be matched
	 * @param fieldValues : Array of values of the fields/columns to be matched
	 * @param _sortField : field name for which the list is to be sorted
	 * @param _sortDirection : direction in which list is to be sorted SORT_ASC or SORT_DESC
	 * @return : returns List of all records where field matches i.e. result set of ("where fieldName0 = 'fieldValue0'
																					AND fieldName1 = 'fieldValue1'...)
	 */
	public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues, String _sortField, String _sortDirection){
		ModelDM modelDM;
		List<ModelDM> dmList = new ArrayList<ModelDM>();
		String selection = "";
		// Names and values are paired by index, so fieldValues must be at least as long as
		// fieldNames.
		for(int i=0; i<fieldNames.length; ++i){
			String fieldName = fieldNames[i];
			Object fieldValue = fieldValues[i];
			if(i > 0){
				selection += " AND ";
			}
			// Only String values are quoted, so "O'Neil" becomes name = 'O''Neil'. Other values go
			// through String.valueOf, so 5 gives comicId = 5. A null value becomes "= null", which
			// SQL never treats as true.
			if(fieldValue instanceof String){
				// quotes are doubled so the value stays inside the SQL string literal
				selection += fieldName+" = '"+String.valueOf(fieldValue).replace("'", "''")+"'";
			}else{
				selection += fieldName+" = "+String.valueOf(fieldValue);
			}
		}
		// Empty arrays produce no condition. A null selection returns every row.
		if(selection.length() == 0){
			selection = null;
		}
		String orderBy = _sortField+_sortDirection;
		Cursor cursor = sqlDB.runSelectQuery(getTableName(), selection, orderBy);
		try{
			if(!cursor.isAfterLast()) {
				do {
					modelDM = getModelInstance();
					readQueryResultsToModel(cursor, modelDM);
					dmList.add(modelDM);
					
				}while (cursor.moveToNext());
			}
		}catch(StaleDataException error){	// seems DB refreshed while scanning cursor
			cursor.close();
			dmList = readField(fieldNames, fieldValues, _sortField, _sortDirection);
			return dmList;
		}
		cursor.close();
		return dmList;
	}

	/**
	 * get ContentValues instance for ModelDM instance
	 *
	 * @param model : ModelDM instance
	 * @return : returns ContentValues instance
	 */
	public ContentValues getModelContentValuesMap(ModelDM model){
		// id is not put here, so an update never changes it, and on insert the new id comes back
		// from runInsertQuery.
		ContentValues contentValues = new ContentValues();
		contentValues.put("serverId", model.serverId);
		contentValues.put("createdDateTimeStamp", model.createdDateTimeStamp);
		return contentValues;
	}
	
	/**
	 * read query result to model
	 *
	 * @param cursor : Cursor instance pointing to a DB record
	 * @param modelDM : fill in the ModelDM instance from cursor
	 */
	public void readQueryResultsToModel(Cursor cursor, ModelDM modelDM) throws StaleDataException{
		// These column names must match the keys written in getModelContentValuesMap.
		// createdDateTimeStamp is read with getInt.
		modelDM.id = cursor.getInt(cursor.getColumnIndex("id"));
		modelDM.serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
		modelDM.createdDateTimeStamp = cursor.getInt(cursor.getColumnIndex("createdDateTimeStamp"));
	}
	
	/**
	 * get table name for DAO implementation
	 *
	 */
	public abstract String getTableName();
	
	/**
	 * get ModelDM instance for DAO implementation
	 *
	 * @return : returns ModelDM instance
	 */
	public abstract ModelDM getModelInstance();
}
