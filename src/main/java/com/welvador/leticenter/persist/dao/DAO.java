/*
 * Declares the shared create, read, update, delete and query contract that each table-specific DAO
 * interface extends. Every list read returns ModelDM objects, and each sorted variant takes a
 * field name plus one of the two direction constants.
 */
package com.welvador.leticenter.persist.dao;

import com.welvador.leticenter.persist.models.ModelDM;

import java.util.List;

/**
 * DAO
 .
 /**/
public interface DAO{
	/**
	 * Each direction starts with a space because the implementation appends it straight onto the
	 * sort field, so "id" + SORT_ASC gives "id ASC".
	 */
	public static final String SORT_ASC = " ASC";
	public static final String SORT_DESC = " DESC";
	
	public boolean create(ModelDM model);
	public boolean read(ModelDM model);
	public boolean update(ModelDM model);
	public boolean delete(int id);
	public List<ModelDM> readAll();
	public List<ModelDM> readAll(String sortField, String sortDirection);
	public List<ModelDM> readForeignKey(String fieldName, int fieldId);
	public List<ModelDM> readForeignKey(String fieldName, int fieldId, String sortField, String sortDirection);
	public List<ModelDM> readField(String fieldName, Object fieldValue);
	public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues);
	public List<ModelDM> readField(String fieldName, Object fieldValue, String sortField, String sortDirection);
	public List<ModelDM> readField(String[] fieldNames, Object[] fieldValues, String sortField, String sortDirection);
}
