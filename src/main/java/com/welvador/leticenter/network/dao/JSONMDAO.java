package com.welvador.leticenter.network.dao;

/** Interface object for encoding / decoding messages in JSON. */
public interface JSONMDAO extends NetworkDMDAO {

}
