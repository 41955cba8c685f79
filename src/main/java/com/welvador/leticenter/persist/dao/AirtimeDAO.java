package com.welvador.leticenter.persist.dao;

/**
 * AirtimeDAO
 .
 /**/
public interface AirtimeDAO extends DAO{
}
