package com.welvador.leticenter.persist.dao;

/**
 * GameDAO
 .
 /**/
public interface GameDAO extends DAO{
}
