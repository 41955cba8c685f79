package com.welvador.leticenter.persist.dao;

/**
 * ImageDAO
 .
 /**/
public interface ImageDAO extends DAO{
}
