package com.welvador.leticenter.persist.dao;

/**
 * ComicPageDAO
 .
 /**/
public interface ComicPageDAO extends DAO{
}
