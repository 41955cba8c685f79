package com.welvador.leticenter.persist.dao;

/**
 * SettingsDAO
 .
 /**/
public interface SettingsDAO extends DAO{
}
