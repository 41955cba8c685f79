package com.welvador.leticenter.persist.dao;

/**
 * RegionDMDAO
 .
 /**/
public interface RegionDMDAO extends DAO{
}
