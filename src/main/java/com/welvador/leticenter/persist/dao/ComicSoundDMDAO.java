package com.welvador.leticenter.persist.dao;

/**
 * ComicSoundDMDAO
 .
 /**/
public interface ComicSoundDMDAO extends DAO{
}
