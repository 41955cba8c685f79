package com.welvador.leticenter.persist.dao;

/**
 * TwitterShareDAO
 .
 /**/
public interface TwitterShareDAO extends DAO{
}
