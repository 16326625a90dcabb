package com.zallador.cis.workplace;

/**
 * STAND-IN for the CIS workplace: the name it is bound under in the
 * session context.
 */
public interface IWorkplace {

    String IWORKPLACE_LOOKUP = "com.zallador.cis.workplace.IWorkplace";
}
