package com.welvador.leticenter.persist.dao;

/**
 * DialogHeadDAO
 .
 /**/
public interface DialogHeadDAO extends DAO{
}
