package com.welvador.leticenter.network.dao.impl;

import com.welvador.leticenter.network.dao.NetworkDMDAO;

/** DAOImplementation object for the system format of incoming messages. */
public abstract class NetworkDMDAOImpl implements NetworkDMDAO {
	
}
