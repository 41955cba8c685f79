package com.welvador.leticenter.persist.dao;

/**
 * ComicRegionDAO
 .
 /**/
public interface ComicRegionDAO extends DAO{
}
