package com.welvador.leticenter.persist.dao;

/**
 * ComicUserRatingDAO
 .
 /**/
public interface ComicUserRatingDAO extends DAO{
}
