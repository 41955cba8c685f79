package com.welvador.leticenter.persist.dao;

/**
 * ComicIssueDAO
 .
 /**/
public interface ComicIssueDAO extends DAO{
}
