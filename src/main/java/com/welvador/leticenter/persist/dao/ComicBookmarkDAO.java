package com.welvador.leticenter.persist.dao;

/**
 * ComicBookmarkDAO
 .
 /**/
public interface ComicBookmarkDAO extends DAO{
}
