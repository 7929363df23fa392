// Stand-in for the update-check interface that the Bazaar store app publishes: only the call Main makes.
package com.farsitel.bazaar;

interface IUpdateCheckService {
    long getVersionCode(String packageName);
}
