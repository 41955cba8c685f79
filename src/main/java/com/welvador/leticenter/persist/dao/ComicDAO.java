package com.welvador.leticenter.persist.dao;

/**
 * ComicDAO
 .
 /**/
public interface ComicDAO extends DAO{
}
