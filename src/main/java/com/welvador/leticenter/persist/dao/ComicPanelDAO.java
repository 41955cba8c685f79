package com.welvador.leticenter.persist.dao;

/**
 * ComicPanelDAO
 .
 /**/
public interface ComicPanelDAO extends DAO{
}
