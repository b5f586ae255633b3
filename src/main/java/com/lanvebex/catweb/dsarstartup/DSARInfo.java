/*
 * Counts the items and summed sizes of one DSAR, split into classes and everything else: addData
 * records each item present, setDataIsUsed each item accessed, optionally printing a banner on the
 * first access.
 */
package com.lanvebex.catweb.dsarstartup;

/**
 * Usage statistics of a DSAR
 */
class DSARInfo
{

  String name;
  int nbClasses;
  int nbResources;
  int nbUsedClasses;
  int nbUsedResources;
  int sizeClasses;
  int sizeResources;
  int sizeUsedClasses;
  int sizeUsedResources;

  public DSARInfo(String name)
  {
    this.name = name;
  }

  public void addData(DataInfo dataInfo)
  {
    // Any type other than CLASS is counted as a resource.
    if (dataInfo.type == DataInfo.CLASS)
    {
      nbClasses ++;
      sizeClasses += dataInfo.size;
    }
    else
    {
      nbResources ++;
      sizeResources += dataInfo.size;
    }
  }

  public void setDataIsUsed(DataInfo dataInfo, boolean notifyWhenFirstDsarAccess)
  {
    if (dataInfo.type == DataInfo.CLASS)
    {
      nbUsedClasses ++;
      sizeUsedClasses += dataInfo.size;
    }
    else
    {
      nbUsedResources ++;
      sizeUsedResources += dataInfo.size;
    }

    // display info if asked !
    if (notifyWhenFirstDsarAccess)
      if (nbUsedClasses + nbUsedResources == 1)
      {
        System.out.println("");
        System.out.println("#========== DSARStatistics ===========================");
        System.out.println("# First access to [" + name + "]");
        System.out.println("# with data [" + dataInfo.name + "]");
        System.out.println("#=====================================================");
        System.out.println("");
      }
  }

}
