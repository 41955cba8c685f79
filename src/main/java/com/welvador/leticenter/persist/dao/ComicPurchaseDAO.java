package com.welvador.leticenter.persist.dao;

/**
 * ComicPurchaseDAO
 .
 /**/
public interface ComicPurchaseDAO extends DAO{
}
