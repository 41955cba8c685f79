package com.welvador.leticenter.persist.dao;

/**
 * UserDAO
 .
 /**/
public interface UserDAO extends DAO{
}
