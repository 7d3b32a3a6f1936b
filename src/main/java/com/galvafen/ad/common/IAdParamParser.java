package com.galvafen.ad.common;

/**
 * Builds a plugin's own ad parameters from the ad params and the game's show case.
 */
public interface IAdParamParser<T> {

    T parser(GalvaFenAdParams params, GalvaFenAdShowCase showCase);
}
