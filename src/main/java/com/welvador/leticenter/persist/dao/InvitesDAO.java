package com.welvador.leticenter.persist.dao;

/**
 * InvitesDAO
 .
 /**/
public interface InvitesDAO extends DAO{
}
