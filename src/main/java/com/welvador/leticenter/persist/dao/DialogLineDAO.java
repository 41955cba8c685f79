package com.welvador.leticenter.persist.dao;

/**
 * DialogLineDAO
 .
 /**/
public interface DialogLineDAO extends DAO{
}
